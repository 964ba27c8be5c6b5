#!/usr/bin/env bash
# Android part of the Maven build (called by pom.xml at generate-sources):
#  1. the classes of each AAR (copied to target/aars) go onto the classpath: target/classes starts
#     each build with them alone, so that no class of an earlier build outlives its source;
#  2. the AARs' resources and src/main/res are compiled and linked by Debian's aapt2 against
#     framework-res.apk, with R classes for the app and every AAR package that has resources;
#  3. Robolectric is pointed at the linked resources and the manifest.
set -euo pipefail
base=$1
target=$2
aars=$target/aars
work=$target/android
framework=/usr/share/android-framework-res/framework-res.apk
[ -d "$work/classes" ] || rm -f "$work"/*.classes
mkdir -p "$work/compiled" "$work/res" "$work/classes" "$target/generated-sources/r" \
         "$target/test-classes/com/android/tools"

packages=()
libs=()
for aar in "$aars"/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$work/aar/$name/
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
        rm -rf "$dir" "$work/$name.classes" "$work/compiled/$name.zip"
        mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    fi
    if [ ! -e "$work/$name.classes" ]; then
        for jar in "$dir"classes.jar "$dir"libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$work/classes"
        done
        touch "$work/$name.classes"
    fi
    if [ -d "${dir}res" ] && [ -n "$(ls -A "${dir}res")" ]; then
        if [ ! -f "$work/compiled/$name.zip" ]; then
            rm -rf "$work/res/$name" && cp -r "${dir}res" "$work/res/$name"
            # framework-res.apk is API 29: attributes added later are dropped. androidx.core's
            # ColorStateListItem keeps its android_lStar index (the library reads it) as an own attr.
            { grep -rl 'android:lStar' "$work/res/$name" || true; } | xargs -r sed -i \
                -e 's|<attr name="android:lStar"/>|<attr format="float" name="android_lStar"/>|' -e '/android:lStar/d'
            aapt2 compile --dir "$work/res/$name" -o "$work/compiled/$name.zip"
        fi
        libs+=("$work/compiled/$name.zip")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${dir}AndroidManifest.xml" | head -1)")
    fi
done

rm -rf "$target/classes" "$target/kotlin-classes"
cp -a "$work/classes" "$target/classes"

rm -f "$work/compiled/app.zip"
inputs=()
if [ -d "$base/src/main/res" ]; then
    aapt2 compile --dir "$base/src/main/res" -o "$work/compiled/app.zip"
fi
# Libraries first, each overlaying the one before; the app's own resources win over all of them.
first=1
for lib in "${libs[@]}"; do
    if [ $first = 1 ]; then inputs+=("$lib"); first=0; else inputs+=(-R "$lib"); fi
done
[ -f "$work/compiled/app.zip" ] && inputs+=(-R "$work/compiled/app.zip")

rm -rf "$target/generated-sources/r" && mkdir -p "$target/generated-sources/r"
extra=$(IFS=:; echo "${packages[*]}")
aapt2 link -o "$work/resources.ap_" -I "$framework" \
    --manifest "$base/src/main/AndroidManifest.xml" --auto-add-overlay \
    -A "$base/src/main/assets" --java "$target/generated-sources/r" \
    --extra-packages "$extra" --stable-ids "$base/build/stable-ids.txt" \
    --no-version-vectors "${inputs[@]}"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$work/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=com.calletro
PROPS

# The local data server (stubs/java/com/calletro/dataserver) for the app's s3_hostname, and the
# remote log servers (RemoteLogServers, for the hosts that ActivationApi and LogzIoClient name and
# the log receiver): their key, the one certificate that the app's HTTP client trusts, and the hosts
# file in which they map those names to their addresses (javax.net.ssl.trustStore and
# jdk.net.hosts.file in pom.xml).
host=$(sed -n 's/^s3_hostname=//p' "$base/src/main/assets/calletro.properties")
names="dns:$host,dns:api.platform.example,dns:listener.logz.io,dns:logs.calletro.localhost"
if [ ! -f "$target/data-server.p12" ] || [ "$(cat "$target/data-server.names" 2>/dev/null)" != "$names" ]; then
    rm -f "$target/data-server.p12"
    keytool -genkeypair -alias data-server -keyalg EC -groupname secp256r1 -dname "CN=$host" \
        -ext "SAN=$names" -validity 3650 -storetype PKCS12 -keystore "$target/data-server.p12" \
        -storepass data-server -keypass data-server 2>/dev/null
    echo "$names" > "$target/data-server.names"
fi
[ -f "$target/data-server.hosts" ] || echo "127.0.0.1 localhost" > "$target/data-server.hosts"

# Media for the downloads of the start (start/downloads.calls), which the local data server serves:
# bytes made here, not kept in git (a progressive download keeps the bytes as they come). The long
# one is still in progress when a line of the calls file cancels it.
mkdir -p "$base/stubs/data-server/media"
for clip in one:4000000 two:4000000 long:64000000; do
    [ -f "$base/stubs/data-server/media/clip-${clip%%:*}.bin" ] ||
        head -c "${clip#*:}" /dev/urandom > "$base/stubs/data-server/media/clip-${clip%%:*}.bin"
done

# Media for the player of the start (start/player.calls): 30 s of AAC frames (ADTS, 44.1 kHz mono,
# 15 bytes each) after the ID3 timestamp (0) that HLS packed audio starts with, played as a
# progressive file and as the segment of an HLS playlist with two subtitle renditions.
media=$base/stubs/data-server/media
mkdir -p "$media/hls"
if [ ! -f "$media/hls/tone.aac" ]; then
    { printf 'ID3\x04\x00\x00\x00\x00\x00\x3fPRIV\x00\x00\x00\x35\x00\x00com.apple.streaming.transportStreamTimestamp'
      printf '\x00%.0s' $(seq 9)
      for _ in $(seq 1292); do printf '\xff\xf1\x50\x40\x01\xff\xfc\x00\x00\x00\x00\x00\x00\x00\x00'; done; } > "$media/hls/tone.aac"
    printf '#EXTM3U\n#EXT-X-MEDIA:TYPE=SUBTITLES,GROUP-ID="subs",NAME="English",LANGUAGE="en",URI="subs_en.m3u8"\n%s\n%s\naudio.m3u8\n' \
        '#EXT-X-MEDIA:TYPE=SUBTITLES,GROUP-ID="subs",NAME="Deutsch",LANGUAGE="de",URI="subs_de.m3u8"' \
        '#EXT-X-STREAM-INF:BANDWIDTH=128000,CODECS="mp4a.40.2",SUBTITLES="subs"' > "$media/hls/master.m3u8"
    for name in audio:tone.aac subs_en:en.vtt subs_de:de.vtt; do
        printf '#EXTM3U\n#EXT-X-TARGETDURATION:30\n#EXT-X-VERSION:3\n#EXTINF:30.0,\n%s\n#EXT-X-ENDLIST\n' "${name#*:}" > "$media/hls/${name%%:*}.m3u8"
    done
    printf 'WEBVTT\n\n00:00.000 --> 00:05.000\nHello\n' > "$media/hls/en.vtt"
    printf 'WEBVTT\n\n00:00.000 --> 00:05.000\nHallo\n' > "$media/hls/de.vtt"
fi
