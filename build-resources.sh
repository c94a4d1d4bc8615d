#!/usr/bin/env bash
# Run by Maven (generate-sources), after the AARs are copied to target/aars: compiles the app's
# res with every AAR's res through Debian's aapt into target/resources.ap_ and the R classes,
# and unpacks each AAR's classes.jar into target/classes.
set -euo pipefail
cd "$(dirname "$0")"
work=target/aar-unpacked
rm -rf "$work" target/generated-sources/r
mkdir -p "$work" target/classes target/generated-sources/r
res=()
packages=()
for aar in target/aars/*/*.aar; do
    dir="$work/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        unzip -qo "$dir/classes.jar" -d target/classes -x 'META-INF/*'
    fi
    if [ -d "$dir/res" ]; then
        # aapt 1 wants <item type="id"> for ids and no format on an android: attribute.
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
            -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
            -e 's#<attr format="[^"]*"[[:space:]]+(name="android:)#<attr \1#g' \
            -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' {} +
        res+=(-S "$dir/res")
    fi
    packages+=("$(sed -n -E 's/.*package="([^"]*)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J target/generated-sources/r -F target/resources.ap_
