#!/usr/bin/env bash
# Build step run by Maven in generate-sources: unpacks the AARs (classes into target/classes), makes R with Debian's aapt
# for the app and every library with resources, writes Robolectric's test_config.properties and the backend stand-in's key.
set -eu
T=target
mkdir -p $T/classes $T/generated-sources/r
res=() pkgs=()
for aar in $T/aar/*.aar; do
    d=${aar%.aar}
    if [ ! -d "$d" ]; then
        mkdir -p "$d" && unzip -qo "$aar" -d "$d"
    fi
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        res+=(-S "$d/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done
# AARs that only the tests use (Robolectric's androidx.test monitor): their classes go to target/test-classes
mkdir -p $T/test-classes
for aar in $T/aar-test/*.aar; do
    if [ ! -f "$T/aar/${aar##*/}" ]; then
        unzip -qo -p "$aar" classes.jar > $T/test.jar && unzip -qo $T/test.jar -d $T/test-classes
    fi
done
rm -f $T/test.jar
extra=$(IFS=:; echo "${pkgs[*]}")
# the app's assets merged with those the libraries ship (the date picker's Roboto-Medium font), as an Android build does
rm -rf $T/assets && mkdir -p $T/assets
for d in $T/aar/*/assets; do
    [ -d "$d" ] && cp -r "$d"/. $T/assets/
done
cp -r src/main/assets/. $T/assets/
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A $T/assets \
    -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/inroster.ap_ \
    --extra-packages "$extra"
mkdir -p $T/classes/com/android/tools
cat > $T/classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/inroster.ap_
android_custom_package=sa.zalravex.inroster
PROPS
if [ ! -f $T/backend.p12 ]; then
    san=$(grep -v '^#' stubs/hosts | awk 'NF>1 {for (i = 2; i <= NF; i++) printf ",dns:%s", $i}')
    keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 -dname CN=backend -ext "SAN=${san#,}" \
        -storetype PKCS12 -keystore $T/backend.p12 -storepass changeit -keypass changeit >/dev/null 2>&1
fi
