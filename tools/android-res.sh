#!/usr/bin/env bash
# Makes R.java for the app and every AndroidX/library package with Debian's aapt, and the linked
# resource package (target/resources.ap_) that Robolectric loads. Also puts each AAR's classes.jar
# into target/classes (Maven puts no AAR on a class path), with old support-library references moved
# to AndroidX. Run by the pom in generate-sources.
set -euo pipefail
framework=${1:-/usr/share/android-framework-res/framework-res.apk}
t=${2:-target}
mkdir -p $t/classes $t/generated-sources/r $t/aar-res
args=() pkgs=()
for f in $t/aar-files/*.aar; do
  d=$t/aar/$(basename "$f" .aar)
  [ -d "$d" ] && [ "$d" -nt "$f" ] || { rm -rf "$d"; mkdir -p "$d"; unzip -qo "$f" -d "$d"; }
done
for d in $t/aar/*/; do
  n=$(basename "$d")
  if [ -f "$d/classes.jar" ]; then
    jar=$d/classes.jar
    if unzip -p "$jar" | grep -aE 'android/support/(v7/widget|v4/util)/' >/dev/null; then
      printf 'rule android.support.v7.widget.** androidx.recyclerview.widget.@1\nrule android.support.v4.util.** androidx.collection.@1\n' > $t/jarjar/rules.txt
      java -cp "$(ls $t/jarjar/*.jar | paste -sd:)" org.pantsbuild.jarjar.Main process $t/jarjar/rules.txt "$jar" "$d/classes-androidx.jar"
      jar=$d/classes-androidx.jar
    fi
    unzip -qo "$jar" -x 'META-INF/*' -d "$t/classes" 2>/dev/null || true
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    rm -rf "$t/aar-res/$n" && cp -r "$d/res" "$t/aar-res/$n"
    # Debian's aapt wants <item type="id"> where newer AARs write <id>
    grep -rl '<id name=' "$t/aar-res/$n" 2>/dev/null | xargs -r sed -i -E 's|<id name="([^"]+)"\s*/>|<item type="id" name="\1"/>|g' || true
    args+=(-S "$t/aar-res/$n")
  fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
  -I "$framework" -J $t/generated-sources/r -F $t/resources.ap_ --extra-packages "$extra"
