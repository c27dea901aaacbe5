#!/usr/bin/env bash
# Unpacks the aar libraries onto the classpath, makes R with Debian's aapt from the app's and the
# libraries' resources, and points Robolectric at the resulting resource apk.
set -e
cd "$(dirname "$0")/target"
rm -rf aar-x && mkdir -p aar-x generated-sources/r classes test-classes/com/android/tools
res=() packages=()
for aar in aar/*.aar; do
  dir=aar-x/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$dir"
  unzip -q -o "$dir/classes.jar" -d classes
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
  -A ../src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -J generated-sources/r -F resources.ap_
cat > test-classes/com/android/tools/test_config.properties <<END
android_resource_apk=$PWD/resources.ap_
android_merged_manifest=$(cd .. && pwd)/src/main/AndroidManifest.xml
android_merged_assets=$(cd .. && pwd)/src/main/assets
android_custom_package=a.sample.quickchat
END
