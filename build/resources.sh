#!/usr/bin/env bash
# Runs in Maven's generate-sources phase (see pom.xml), after the AARs are copied into $B/aars:
# puts each AAR's classes on the class path ($B/classes), links the app's and the AARs' res with
# Debian's aapt2 into $B/resources.ap_ (read by Robolectric), and generates R for the app and each
# library package, with every id that the committed R.java gives.
set -e
B=$1
cd "$(dirname "$0")/.."
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$B/classes" "$B/res" "$B/generated-sources/r"

links=() packages=()
for file in "$B"/aars/*.aar; do
    name=$(basename "$file" .aar) aar=${file%.aar}/
    if [ ! -d "$aar" ] || [ "$file" -nt "$aar" ]; then
        rm -rf "$aar" "$B/res/$name.zip"
        unzip -qo "$file" -d "$aar"
    fi
    # AAR classes go where javac and the tests find them; core is last, so that its copies of the
    # android.support.v4.os classes win over support-compat's.
    if [ "$name" != core ]; then
        for jar in "$aar"classes.jar "$aar"libs/*.jar; do
            if [ -f "$jar" ]; then unzip -qo "$jar" -d "$B/classes"; fi
        done
    fi
    [ -d "$aar"res ] && [ -n "$(ls -A "$aar"res)" ] || continue
    # aapt2 knows the framework up to API 29: drop the resource folders for newer versions.
    find "$aar"res -maxdepth 1 -type d -regextype egrep -regex '.*-v(3[0-9]|[4-9][0-9])' -exec rm -rf {} +
    [ -f "$B/res/$name.zip" ] || aapt2 compile --dir "$aar"res -o "$B/res/$name.zip"
    links+=(-R "$B/res/$name.zip")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar"AndroidManifest.xml | head -1)")
done
unzip -qo "$B/aars/core/classes.jar" -d "$B/classes"

rm -f "$B/res/app.zip"
aapt2 compile --dir src/main/res -o "$B/res/app.zip"

# The committed R.java is the id table: "com.selnolin.zhonghang:type/name = 0x7f......".
awk '/static final class/ { type = $5 }
     /public static int/ { sub(";", "", $6); printf "com.selnolin.zhonghang:%s/%s = 0x%08x\n", type, $4, $6 }' \
    src/main/java/com/selnolin/zhonghang/R.java > "$B/stable-ids.txt"

rm -rf "$B/generated-sources/r"
aapt2 link -o "$B/resources.ap_" -I "$FRAMEWORK" --manifest src/main/AndroidManifest.xml --auto-add-overlay \
    "${links[@]}" -R "$B/res/app.zip" --java "$B/generated-sources/r" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" --stable-ids "$B/stable-ids.txt"
# The app's R leaves its package folder, so that the pom's exclude of the committed R.java spares it.
mv "$B/generated-sources/r/com/selnolin/zhonghang/R.java" "$B/generated-sources/r/R.java"
