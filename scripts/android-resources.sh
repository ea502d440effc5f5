#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes into target/classes), builds the bundled database asset
# and runs Debian's aapt: R classes into target/generated-sources/r, resources into target/resources.ap_.
# Optional arguments: another R folder and resource package path (used for quick checks).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
R_DIR=${1:-$T/generated-sources/r}
APK=${2:-$T/resources.ap_}
mkdir -p "$T/aars" "$T/aar-classes" "$T/classes" "$R_DIR" "$T/assets/databases"

res_args=() packages=()
for aar in "$T"/aar-files/*.aar; do
  dir="$T/aars/$(basename "$aar" .aar)"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$T/aar-classes"
    done
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
cp -r -u "$T/aar-classes/." "$T/classes/"

db="$T/assets/databases/Exercises.sqlite"
if [ -f src/main/sql/Exercises.sql ] && [ ! "$db" -nt src/main/sql/Exercises.sql ]; then
  rm -f "$db.new"
  sqlite3 -bail "$db.new" < src/main/sql/Exercises.sql
  sqlite3 "$db.new" 'PRAGMA journal_mode=DELETE;' > /dev/null
  mv "$db.new" "$db"
fi

app_res=()
[ -d src/main/res ] && app_res=(-S src/main/res)
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml "${app_res[@]}" "${res_args[@]}" -A "$T/assets" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$R_DIR" -F "$APK" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"
