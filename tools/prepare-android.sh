#!/bin/sh
# Build step run by pom.xml (generate-sources): unpacks the AAR libraries, makes the R classes and
# the resource package with Debian's aapt, builds the native stand-ins and the stand-in servers'
# certificate, and writes the test config through which Robolectric finds the app's resources and
# manifest.
# Usage: prepare-android.sh <project dir> <build dir>
set -e
base=$1
out=$2
framework=/usr/share/android-framework-res/framework-res.apk

unpack() { # <folder of .aar files> <folder that takes their classes>
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    dir=${aar%.aar}
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' -d "$2"
    done
    echo "$dir"
  done
}

res="-S $base/src/main/res"
packages=com.welvovio.lilinviewer
for dir in $(unpack "$out/aar" "$out/classes"); do
  [ -d "$dir/res" ] && res="$res -S $dir/res"
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && packages="$packages:$pkg"
done
unpack "$out/aar-test" "$out/test-classes" > /dev/null

mkdir -p "$out/generated-sources/r"
aapt package -f -m --auto-add-overlay -J "$out/generated-sources/r" -M "$base/src/main/AndroidManifest.xml" \
  $res --extra-packages "$packages" -I "$framework" -F "$out/resources.ap_"

mkdir -p "$out/native"
[ -x "$base/stubs/native/build.sh" ] && "$base/stubs/native/build.sh" "$out/native"

# The key and certificate of the vendor-server stand-in (stubs.cloud), for its https host names; the
# test JVM uses the file as key and trust store (pom.xml argLine)
[ -e "$out/stub-tls.p12" ] || keytool -genkeypair -keystore "$out/stub-tls.p12" -storetype PKCS12 -storepass stand-in \
  -alias stand-in -keyalg RSA -keysize 2048 -validity 3650 -dname CN=cloud.vendor.example \
  -ext SAN=dns:cloud.vendor.example,dns:files.account-server.example,dns:www.ipcam-cloud.example,dns:www.cloud-service.example

mkdir -p "$out/test-classes/com/android/tools"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<CONFIG
android_resource_apk=$out/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.viewer.ipvideo
CONFIG
