#!/usr/bin/env bash
# Build step run by Maven (generate-sources): takes the classes out of the aar dependencies,
# unpacks the apklibs, and packages the Android resources with Debian's aapt into a resource apk
# whose ids equal those of the given src/main/java/com/zenronor/qyjp/R.java. Writes the
# test_config.properties through which Robolectric finds the apk and the manifest.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
t="$base/target"
fw=/usr/share/android-framework-res/framework-res.apk
manifest="$base/src/main/AndroidManifest.xml"
rjava="$base/src/main/java/com/zenronor/qyjp/R.java"

# aar classes: main scope into target/classes, test-only ones into target/test-classes
mkdir -p "$t/classes" "$t/test-classes" "$t/apklib"
take_aar() { # aar, destination
  local tmp; tmp=$(mktemp -d)
  unzip -q -o "$1" 'classes.jar' 'libs/*.jar' -d "$tmp" 2>/dev/null || true
  for j in "$tmp"/classes.jar "$tmp"/libs/*.jar; do
    [ -f "$j" ] && { unzip -q -o "$j" -x "META-INF/*" -d "$2" 2>/dev/null || true; }
  done
  rm -rf "$tmp"
}
for a in "$t"/deps/main/*.aar; do take_aar "$a" "$t/classes"; done
for a in "$t"/deps/test/*.aar; do
  [ -f "$t/deps/main/$(basename "$a")" ] || take_aar "$a" "$t/test-classes"
done

# apklibs: sources and res
unpack_apklib() { # pattern, name
  local f; f=$(ls "$t"/deps/main/$1 | head -n 1)
  rm -rf "$t/apklib/$2"; mkdir -p "$t/apklib/$2"; unzip -q -o "$f" -d "$t/apklib/$2"
}
unpack_apklib 'com.github.chrisbanes.pulltorefresh.library-*.apklib' pulltorefresh
unpack_apklib 'com.viewpagerindicator.library-*.apklib' viewpagerindicator
# of the indicator library only the circle indicator is used
rm -rf "$t/vpi-src"; mkdir -p "$t/vpi-src/com/viewpagerindicator"
cp "$t"/apklib/viewpagerindicator/src/com/viewpagerindicator/{CirclePageIndicator,PageIndicator}.java \
  "$t/vpi-src/com/viewpagerindicator/"

# the scanner's aar brings resources too
rm -rf "$t/apklib/zxing"; mkdir -p "$t/apklib/zxing"
unzip -q -o "$(ls "$t"/deps/main/com.journeyapps.zxing-android-embedded-*.aar | head -n 1)" 'res/*' -d "$t/apklib/zxing"

extra=com.handmark.pulltorefresh.library:com.viewpagerindicator:com.google.zxing.client.android
res=(-S "$base/src/main/res" -S "$t/apklib/pulltorefresh/res" -S "$t/apklib/viewpagerindicator/res"
  -S "$t/apklib/zxing/res")
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")

# pass 1: which resources exist
rm -rf "$t/aapt1" "$t/pins"; mkdir -p "$t/aapt1" "$t/pins/res/values"
aapt package -f -m --auto-add-overlay -M "$manifest" "${res[@]}" -I "$fw" -J "$t/aapt1" \
  --extra-packages "$extra" >/dev/null

# pins: every existing resource but attr and anim gets the id R.java gives it
# (R names a style A.B as A_B: the style names of the res folders map them back)
grep -rhoE '<style name="[^"]+"' "$base/src/main/res" "$t"/apklib/*/res | sed 's/.*name="//; s/"//' \
  > "$t/pins/styles.txt" || true
awk -v out="$t/pins/res/values/public.xml" -v rj="$rjava" '
  FILENAME ~ /styles.txt$/ { k = $0; gsub(/\./, "_", k); style[k] = $0; next }
  FILENAME == rj { if ($0 ~ /static final class/) { t = $5 }
              else if (match($0, /int [A-Za-z0-9_]+ *= *0x[0-9a-fA-F]+/)) {
                s = substr($0, RSTART + 4, RLENGTH - 4); split(s, p, / *= */); id[t "/" p[1]] = p[2] }
              next }
  /static final class/ { t = $5; next }
  match($0, /int [A-Za-z0-9_]+ *= *0x/) {
    n = substr($0, RSTART + 4); sub(/ *=.*/, "", n)
    if (t == "attr" || t == "anim" || t == "styleable" || !((t "/" n) in id)) next
    if (t == "id") decl = decl "  <item type=\"id\" name=\"" n "\"/>\n"
    r = (t == "style" && (n in style)) ? style[n] : n
    pub = pub "  <public type=\"" t "\" name=\"" r "\" id=\"" id[t "/" n] "\"/>\n"
  }
  END { printf "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n%s%s</resources>\n", decl, pub > out }
' "$t/pins/styles.txt" "$rjava" "$t/aapt1/com/zenronor/qyjp/R.java"

# pass 2: the resource apk, and R classes for the libraries (the app's own R is the given R.java)
rm -rf "$t/aapt2"; mkdir -p "$t/aapt2" "$t/generated-sources/r"
aapt package -f -m --auto-add-overlay -M "$manifest" -S "$t/pins/res" "${res[@]}" "${assets[@]}" \
  -I "$fw" -F "$t/resources.apk" -J "$t/aapt2" --extra-packages "$extra" >/dev/null
rm -rf "$t/aapt2/com/zenronor"
rm -rf "$t/generated-sources/r"; cp -r "$t/aapt2" "$t/generated-sources/r"

mkdir -p "$t/test-classes/com/android/tools"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$t/resources.apk
android_merged_manifest=$manifest
android_custom_package=com.zenronor.qyjp
EOF
