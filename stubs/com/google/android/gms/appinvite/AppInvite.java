// Stand-in for play-services-appinvite's AppInvite, which is not served here: the API handle that
// GoogleApiClient.Builder.addApi accepts. Its client has no service to reach: a connection attempt
// fails with SERVICE_MISSING. The invitation screen is started through AppInviteInvitation alone.
package com.google.android.gms.appinvite;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.zzf;
import com.google.android.gms.common.internal.zzp;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Set;

public final class AppInvite {
    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>("AppInvite.API",
            new Api.zza<Api.zzb, Api.ApiOptions.NoOptions>() {
                @Override
                public Api.zzb zza(Context context, Looper looper, zzf settings, Api.ApiOptions.NoOptions options,
                                   GoogleApiClient.ConnectionCallbacks callbacks,
                                   GoogleApiClient.OnConnectionFailedListener listener) {
                    return new Client();
                }
            }, new Api.zzc<Api.zzb>());

    private AppInvite() {
    }

    // The client's methods keep the obfuscated names that play-services-basement 8.4.0 declares.
    private static final class Client implements Api.zzb {
        @Override
        public void zza(GoogleApiClient.zza connectionProgress) {
            connectionProgress.zza(new ConnectionResult(ConnectionResult.SERVICE_MISSING));
        }

        @Override
        public void disconnect() {
        }

        @Override
        public boolean isConnected() {
            return false;
        }

        @Override
        public void zza(zzp accountAccessor, Set<Scope> scopes) {
        }

        @Override
        public boolean zzmE() {
            return false;
        }

        @Override
        public boolean zznb() {
            return false;
        }

        @Override
        public Intent zznc() {
            return null;
        }

        @Override
        public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        }

        @Override
        public IBinder zzoT() {
            return null;
        }
    }
}
