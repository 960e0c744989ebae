#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that copy-dependencies left in target/aar
# (their classes into target/classes, the androidx.test ones into target/test-classes), makes R
# with Debian's aapt for the app and every library package, and tells Robolectric where the
# manifest and the packed resources are.
set -euo pipefail
cd "$(dirname "$0")/.."
raiz=$(pwd)
t=$raiz/target
rm -rf "$t/aar-x" "$t/generated-sources/r"
mkdir -p "$t/aar-x" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
argumentos=()
paquetes=()
while IFS= read -r aar; do
  rel=${aar#"$t/aar/"}
  dir=$t/aar-x/${rel//\//_}
  mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  case "$rel" in androidx/test/*) clases=$t/test-classes ;; *) clases=$t/classes ;; esac
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$clases"
  done
  [ -d "$dir/res" ] && argumentos+=(-S "$dir/res")
  [ -d "$dir/assets" ] && argumentos+=(-A "$dir/assets")
  paquetes+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done < <(find "$t/aar" -name '*.aar' | sort)
extra=$(printf '%s\n' "${paquetes[@]}" | grep -v '^$' | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${argumentos[@]}" \
  -J "$t/generated-sources/r" -F "$t/resources.ap_" --extra-packages "$extra"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$raiz/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.solrono
EOF
