#!/usr/bin/env bash
# Makes the AAR dependencies that Maven resolved usable by javac, Surefire and Robolectric.
# Run by exec-maven-plugin in the generate-sources phase (see pom.xml); every path comes from
# the pom as an environment variable.
#
#  1. explodes each AAR (listed by maven-dependency-plugin:build-classpath) into $AAR_DIR/<name>/
#     and fixes what aapt 1 (Android 10) cannot read: aapt2's <id name="x"/> shorthand,
#     androidx.core's android:lStar, and enum/flag attrs defined by two AARs (see DEDUPE_AWK);
#  2. unzips each AAR's classes.jar and libs/*.jar into target/classes (compile + test class path),
#     or into target/test-classes for AARs that only the tests use (androidx.test:monitor, ...);
#  3. runs aapt once over the app's res and every main AAR's res: it writes R.java for the app
#     package, for $EXTRA_PACKAGES and for each AAR package whose R the AAR classes use (all with
#     the same ids), and the compiled resources apk that Robolectric loads
#     (test_config.properties: android_resource_apk).
set -euo pipefail
shopt -s nullglob

for v in MAIN_AARS TEST_AARS AAR_DIR CLASSES_DIR TEST_CLASSES_DIR R_DIR AAPT_OUT MANIFEST RES_DIR ASSETS_DIR FRAMEWORK_RES; do
  [ -n "${!v:-}" ] || { echo "aar-aapt.sh: $v is not set (run through mvn)" >&2; exit 2; }
done
EXTRA_PACKAGES=${EXTRA_PACKAGES:-}
AAPT=${AAPT:-aapt}

command -v "$AAPT" >/dev/null || { echo "aar-aapt.sh: '$AAPT' not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "aar-aapt.sh: $FRAMEWORK_RES not found: apt-get install -y android-framework-res" >&2; exit 1; }

unzip_to() {  # unzip_to ZIP DIR
  if command -v unzip >/dev/null; then
    unzip -q -o "$1" -d "$2"
  else
    mkdir -p "$2" && (cd "$2" && jar xf "$1")
  fi
}

list() { tr ':' '\n' < "$1" | sed '/^$/d'; }   # build-classpath writes one ':'-separated line

explode() {  # explode AAR -> prints the folder it was unpacked into
  local aar=$1 vdir adir group name dir
  vdir=$(dirname "$aar"); adir=$(dirname "$vdir"); group=$(basename "$(dirname "$adir")")
  name="$group.$(basename "$aar" .aar)"            # e.g. appcompat.appcompat-1.3.1
  dir="$AAR_DIR/$name"
  if [ ! -f "$dir/.exploded" ] || [ "$aar" -nt "$dir/.exploded" ]; then
    rm -rf "$dir"
    unzip_to "$aar" "$dir"
    if [ -d "$dir/res" ]; then
      # aapt 1 knows no <id name="x"/> (aapt2 shorthand, lifecycle/savedstate/activity use it)
      { grep -rl --include='*.xml' '<id ' "$dir/res" || true; } | xargs -r sed -i -E \
        's#<id([[:space:]]+)name="([^"]+)"[[:space:]]*/>#<item\1type="id" name="\2"/>#g'
      # androidx.core 1.7.0+ lists android:lStar (API 31) in styleable ColorStateListItem; the
      # API 29 framework-res.apk lacks it ("unable to find attribute android:lStar"). A local
      # float attr named android_lStar keeps the R field ColorStateListItem_android_lStar that
      # core's code reads (NoSuchFieldError otherwise); android:lStar in a color XML is ignored.
      { grep -rl --include='*.xml' 'android:lStar' "$dir/res" || true; } | xargs -r sed -i -E \
        's#<attr name="android:lStar"[[:space:]]*/>#<attr format="float" name="android_lStar"/>#g'
      # aapt 1 takes a format on a framework attr as a second definition (constraintlayout 2.x)
      { grep -rl --include='*.xml' 'format="[a-z|]*" name="android:' "$dir/res" || true; } | xargs -r sed -i -E \
        's#<attr format="[a-z|]*" name="(android:[^"]+)"#<attr name="\1"#g'
      # aapt 1 wants an id created (@+id) before a layout refers to it (@id), aapt2 does not
      { grep -rl --include='*.xml' '"@id/' "$dir/res" || true; } | xargs -r sed -i -E 's#"@id/#"@+id/#g'
    fi
    touch "$dir/.exploded"
  fi
  echo "$dir"
}

mkdir -p "$AAR_DIR" "$CLASSES_DIR" "$TEST_CLASSES_DIR" "$AAPT_OUT"
# a changed dependency set starts from freshly exploded AARs (the dedupe below edits them)
if ! cat "$MAIN_AARS" "$TEST_AARS" | cmp -s - "$AAR_DIR/.aar-lists"; then
  rm -rf "${AAR_DIR:?}"/*
  cat "$MAIN_AARS" "$TEST_AARS" > "$AAR_DIR/.aar-lists"
fi

res_args=() res_dirs=() asset_args=() packages=() aar_packages=()
if [ -n "$EXTRA_PACKAGES" ]; then packages+=("$EXTRA_PACKAGES"); fi
if [ -d "$ASSETS_DIR" ]; then asset_args+=(-A "$ASSETS_DIR"); fi

extract_classes() {  # extract_classes DEST DIR... : first DIR wins, like a class path
  local dest=$1 i jar; shift
  local dirs=("$@")
  for ((i = ${#dirs[@]} - 1; i >= 0; i--)); do   # last first, so earlier ones overwrite
    for jar in "${dirs[i]}/classes.jar" "${dirs[i]}"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip_to "$jar" "$dest"; fi
    done
  done
}

declare -A main_set=()
main_dirs=() test_dirs=()
while read -r aar; do
  main_set["$aar"]=1
  dir=$(explode "$aar")
  main_dirs+=("$dir")
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); res_dirs+=("$dir/res"); fi
  if [ -d "$dir/assets" ]; then asset_args+=(-A "$dir/assets"); fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  if [ -n "$pkg" ]; then aar_packages+=("$pkg"); fi
done < <(list "$MAIN_AARS")

while read -r aar; do          # AARs only the tests see: classes only, no resources
  if [ -n "${main_set[$aar]:-}" ]; then continue; fi
  test_dirs+=("$(explode "$aar")")
done < <(list "$TEST_AARS")

# Classes that two AARs both hold (androidx.core and support-compat 28 share a few) are
# taken from the one nearer the top of Maven's dependency order.
# (skipped when the same AARs were already extracted into the same class folders)
if ! cmp -s "$AAR_DIR/.aar-lists" "$CLASSES_DIR/.aar-classes" ||
   ! cmp -s "$AAR_DIR/.aar-lists" "$TEST_CLASSES_DIR/.aar-classes"; then
  extract_classes "$CLASSES_DIR" "${main_dirs[@]}"
  extract_classes "$TEST_CLASSES_DIR" "${test_dirs[@]}"
  cp "$AAR_DIR/.aar-lists" "$CLASSES_DIR/.aar-classes"
  cp "$AAR_DIR/.aar-lists" "$TEST_CLASSES_DIR/.aar-classes"
fi

# aapt 1 fails on an attr with enum/flag values that two AARs both define ("Attribute "fontStyle"
# already defined with incompatible format"), e.g. androidx.core next to support-compat 28.
# Keep the first definition in -S order (app first), turn the others into references.
DEDUPE_AWK='
FNR == 1 { if (out != "") close(out); out = keep ? "" : FILENAME ".dedup"; styleable = 0; skipping = 0 }
{
  line = $0
  if (skipping) { if (line ~ /<\/attr>/) skipping = 0; next }
  if (line ~ /<declare-styleable[ >]/) styleable = 1
  if (line ~ /<\/declare-styleable>/) styleable = 0
  if (line ~ /<attr[ \t][^>]*name="[^"]+"[^>]*>[ \t]*$/ && line !~ /\/>[ \t]*$/) {
    name = line; sub(/.*name="/, "", name); sub(/".*/, "", name)
    if ((name in seen) && !keep) {
      skipping = 1
      if (styleable) { indent = line; sub(/<.*/, "", indent); print indent "<attr name=\"" name "\"/>" > out }
      next
    }
    seen[name] = 1
  }
  if (!keep) print line > out
}'
lib_values=()
for d in "${res_dirs[@]}"; do lib_values+=("$d"/values/*.xml); done
if [ ${#lib_values[@]} -gt 0 ]; then
  awk "$DEDUPE_AWK" keep=1 "$RES_DIR"/values/*.xml keep=0 "${lib_values[@]}"
  for f in "${lib_values[@]}"; do mv "$f.dedup" "$f"; done
fi

# R.java for the app's packages, and for each AAR package whose R some AAR class uses
# (looked up in the classes just extracted); AAR_R_PACKAGES=all writes one for every AAR.
patterns=$(printf '%s\n' "${aar_packages[@]}" | awk 'NF && !seen[$0]++ { gsub(/\./, "/"); print $0 "/R$" }')
if [ "${AAR_R_PACKAGES:-used}" = all ]; then
  used=$(printf '%s\n' "${aar_packages[@]}")
elif [ -n "$patterns" ]; then
  used=$({ grep -r -a -h -o -F --include='*.class' -e "$patterns" "$CLASSES_DIR" || true; } | sort -u | sed 's#/R\$$##; s#/#.#g')
else
  used=""
fi
rm -rf "$R_DIR.new"; mkdir -p "$R_DIR.new"
extra=$(printf '%s\n' "${packages[@]}" $used | tr ':' '\n' | awk 'NF && !seen[$0]++' | paste -sd: -)
# The app's res comes first: with several -S, aapt takes the first definition it finds.
cmd=("$AAPT" package -f -m --auto-add-overlay
     -M "$MANIFEST"
     -I "$FRAMEWORK_RES"
     -S "$RES_DIR" "${res_args[@]}"
     "${asset_args[@]}"
     -J "$R_DIR.new"
     -F "$AAPT_OUT/resources.ap_")
if [ -n "$extra" ]; then cmd+=(--extra-packages "$extra"); fi
printf '%q ' "${cmd[@]}" > "$AAPT_OUT/aapt-command.txt"
if ! "${cmd[@]}"; then
  echo "aar-aapt.sh: aapt failed; its command line is in $AAPT_OUT/aapt-command.txt" >&2
  exit 1
fi
# keep the old R.java files (and their timestamps) when nothing changed: no full recompile
if diff -r -q "$R_DIR.new" "$R_DIR" >/dev/null 2>&1; then
  rm -rf "$R_DIR.new"
else
  rm -rf "$R_DIR"; mv "$R_DIR.new" "$R_DIR"
fi
