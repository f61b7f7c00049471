#!/usr/bin/env bash
# Runs in Maven's generate-sources phase, after dependency:copy-dependencies put the AARs into
# target/aars: unpacks each AAR's classes into target/classes, makes R for the app and for every
# library package with Debian's aapt, and writes the resource APK and test_config.properties that
# Robolectric reads.
set -euo pipefail
top=$(cd "$(dirname "$0")/.." && pwd)
target="$top/target"
app_package=de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung
framework=/usr/share/android-framework-res/framework-res.apk

rm -rf "$target/aar" "$target/generated-sources/r"
mkdir -p "$target/aar" "$target/classes" "$target/generated-sources/r" "$target/assets" \
    "$target/test-classes/com/android/tools"

res_args=(-S "$top/src/main/res")
packages=()
for aar in "$target"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$target/aar/$name"
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$target/classes"
    for jar in "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes"
    done
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    # androidx.cardview.R is the project's own file (src/main/java/androidx/cardview/R.java)
    if [ -s "$dir/R.txt" ] && [ "$package" != androidx.cardview ]; then
        packages+=("$package")
    fi
    # the old support library's resources carry the same names as androidx's: androidx's serve both
    if [ -d "$dir/res" ] && [[ "$name" != com.android.support.* ]]; then
        find "$dir/res" -name '*.xml' -path '*/values*' \
            -exec sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' {} +
        res_args+=(-S "$dir/res")
    fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$top/src/main/AndroidManifest.xml" "${res_args[@]}" \
    -I "$framework" -J "$target/generated-sources/r" --extra-packages "$extra" \
    -F "$target/resources.ap_"
# the project holds its own Manifest class
find "$target/generated-sources/r" -name Manifest.java -delete

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_merged_assets=$target/assets
android_resource_apk=$target/resources.ap_
android_custom_package=$app_package
EOF
