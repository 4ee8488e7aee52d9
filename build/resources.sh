#!/bin/bash
# Build step run by Maven: copies the classes of each unpacked AAR into target/classes, then has
# aapt make R.java (for the app and every library package) and the resource apk that Robolectric
# loads, and writes test_config.properties that points Robolectric at them.
set -e
T="$1"
ROOT="$(cd "$(dirname "$0")/.." && pwd)"
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
RES=(-S "$ROOT/src/main/res")
PKGS=()
for a in "$T"/aars/*.aar; do
    d="${a%.aar}"
    [ -d "$d" ] || (mkdir -p "$d" && cd "$d" && unzip -qo "$a" classes.jar AndroidManifest.xml 'res/*' 2>/dev/null || true)
    # aapt's older syntax: ids as items, and no format on attributes of the android package.
    [ -d "$d/res" ] && find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' {} +
    # aapt1 reads layouts in one pass: an id named before it is declared needs "@+id/".
    [ -d "$d/res" ] && find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
    [ -f "$d/classes.jar" ] && (cd "$T/classes" && unzip -qo "$d/classes.jar" -x 'META-INF/*' 2>/dev/null || true)
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    # androidx.lifecycle.process keeps the R class that the sources hold.
    [ -n "$pkg" ] && [ "$pkg" != androidx.lifecycle.process ] && PKGS+=("$pkg")
    [ -d "$d/res" ] && RES+=(-S "$d/res")
done
# The test libraries' AARs (androidx.test) only lend their classes to the tests.
for a in "$T"/test-aars/*.aar; do
    [ -f "$a" ] && unzip -p "$a" classes.jar > "$T/test-aar.jar" && (cd "$T/test-classes" && unzip -qo "$T/test-aar.jar" -x 'META-INF/*' || true)
done
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$ROOT/src/main/AndroidManifest.xml" "${RES[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${PKGS[*]}")" \
    -J "$T/generated-sources/r" -F "$T/resources.apk"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOT
android_resource_apk=$T/resources.apk
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_custom_package=com.torrivia.nightmodecamera
EOT
