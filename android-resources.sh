#!/usr/bin/env bash
# Android build step, run by Maven in generate-sources (see pom.xml). Maven puts no AAR on a class
# path and Debian's aapt (API 29 framework) can't read two things in them, so this:
#  - unpacks each main AAR's classes into target/classes and each test AAR's into target/test-classes;
#  - patches the unpacked resources that aapt can't read;
#  - links the manifest and src/main/res with the AARs' resources into target/resources.ap_ and
#    writes the libraries' R classes to target/generated-sources/r (the app's R.java stays as it is);
#  - tells Robolectric where the manifest and the resources are (com/android/tools/test_config.properties).
set -euo pipefail
target=$1
framework=$2
project=$(dirname "$target")
mkdir -p "$target/test-manifest" "$target/aar" "$target/classes" "$target/test-classes/com/android/tools" "$target/tmp"

res_args=()
packages=()
unpack() { # $1: main or test, $2: the classes folder
  for aar in "$target/aars/$1"/*.aar; do
    dir=$target/aar/$(basename "$aar" .aar)
    rm -rf "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$2"; fi
    done
    if [ "$1" = main ] && [ -d "$dir/res" ]; then
      # android:lStar is API 31; keep androidx.core's styleable field under a name aapt accepts.
      find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E \
        -e 's#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="float"/>#' \
        -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
      res_args+=(-S "$dir/res")
      packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
  done
}
unpack main "$target/classes"
unpack test "$target/test-classes"

# Robolectric reads the manifest linked into the resources: it also declares the activity that
# ui-test-manifest brings for createComposeRule().
sed 's#</application>#    <activity android:name="androidx.activity.ComponentActivity" android:exported="true" />\n    </application>#' \
  "$project/src/main/AndroidManifest.xml" > "$target/test-manifest/AndroidManifest.xml"

rm -rf "$target/generated-sources/r"
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay \
  -M "$target/test-manifest/AndroidManifest.xml" -I "$framework" \
  -S "$project/src/main/res" "${res_args[@]}" \
  -J "$target/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -F "$target/resources.ap_"
rm "$target/generated-sources/r/com/talbevio/particleslivewallpaper/R.java"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$target/test-manifest/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.talbevio.particleslivewallpaper
PROPS
