#!/usr/bin/env bash
# Run by the pom in generate-sources: unpacks the AARs into the class dirs and runs aapt (v1) for R and resources.ap_.
set -euo pipefail
shopt -s nullglob
T=$PWD/target; G=$T/generated-sources/aapt; M=src/main/AndroidManifest.xml
rm -rf "$T/aar" "$G"; mkdir -p "$T/aar" "$G" "$T/classes" "$T/test-classes/com/android/tools"
app=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $M | head -1)
res=(); pkgs=()
unpack() { # $1 = file with ':'-separated AAR paths, $2 = where the classes go
  for a in $(tr ':' ' ' < "$1"); do
    d=$T/aar/$(basename "$a" .aar); unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ ! -f "$j" ] || unzip -qo "$j" -d "$2"; done
    rm -f "$2/META-INF/MANIFEST.MF"
    if [ -d "$d/res" ]; then  # aapt2-era constructs aapt v1 rejects
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name=#<item type="id" name=#g; s#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
      find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
      res+=(-S "$d/res")
    fi
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    # com.google.android.play.corecommon has a hand-written R in src/main/java
    if [ -s "$d/R.txt" ] && [ "$p" != com.google.android.play.corecommon ]; then pkgs+=("$p"); fi
  done
}
unpack "$T/aars.txt" "$T/classes"
[ -s "$T/test-aars.txt" ] && unpack "$T/test-aars.txt" "$T/test-classes"
aapt package -f -m --auto-add-overlay -M $M -S src/main/res "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J "$G" \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -vxF "$app" | paste -sd:)" -F "$T/resources.ap_"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' \
  "$PWD/$M" "$T/resources.ap_" "$app" > "$T/test-classes/com/android/tools/test_config.properties"
