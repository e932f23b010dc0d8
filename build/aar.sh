#!/usr/bin/env bash
# Puts the AARs that Maven resolved on the class path and makes R with Debian's aapt.
# Runs from the Maven build (generate-sources); installs aapt, framework-res and unzip when missing.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || ! command -v unzip >/dev/null || [ ! -f "$FW" ]; then
  apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res unzip >/dev/null
fi
runtime=$(tr ':' '\n' < $T/aar-runtime.txt | grep -v '^$' | sort)
testonly=$(comm -13 <(echo "$runtime") <(tr ':' '\n' < $T/aar-test.txt | grep -v '^$' | sort))
# a changed set of AARs leaves old classes behind: start again from empty folders
stamp="$runtime $testonly"
if [ ! -f $T/aar/stamp ] || [ "$(cat $T/aar/stamp)" != "$stamp" ]; then
  rm -rf $T/aar $T/classes $T/test-classes
fi
mkdir -p $T/aar $T/classes $T/test-classes $T/generated-sources/r
res=(); pkgs=()
unpack() { # aar, classes folder
  local d=$T/aar/$(basename "$1" .aar)
  if [ ! -d "$d" ]; then
    unzip -qo "$1" -d "$d"
    find "$d/res" -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} + 2>/dev/null || true
  fi
  for j in "$d/classes.jar" "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$2" -x 'META-INF/*'; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
}
for a in $runtime; do unpack "$a" $T/classes; done
for a in $testonly; do unpack "$a" $T/test-classes; done
echo "$stamp" > $T/aar/stamp
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I "$FW" -J $T/generated-sources/r --extra-packages "$extra" -F $T/resources.ap_
