#!/usr/bin/env bash
# Links the app's resources with every AAR's resources (Debian's aapt v1 against its framework-res.apk):
# writes the R classes to $3/generated-sources/r and the resources package to $3/app.ap_.
set -e
root=$1 aars=$2 target=$3
res_args=(-S "$root/src/main/res")
while read -r dir; do res_args+=(-S "$dir"); done < "$aars/res-dirs.txt"
asset_args=()
while read -r dir; do asset_args+=(-A "$dir"); done < "$aars/asset-dirs.txt"
[ -d "$root/src/main/assets" ] && asset_args+=(-A "$root/src/main/assets")
# PdfViewer's PDF.js (pdf.js, pdf.worker.js): the legacy build of the npm package pdfjs-dist,
# packed with npm into $target/pdfjs once and added to the assets.
pdfjs_version=3.11.174
pdfjs="$target/pdfjs"
if [ ! -f "$pdfjs/assets/pdf.worker.js" ]; then
  mkdir -p "$pdfjs/assets"
  (cd "$pdfjs" && npm pack --silent "pdfjs-dist@$pdfjs_version" >/dev/null)
  tar -xzf "$pdfjs/pdfjs-dist-$pdfjs_version.tgz" -C "$pdfjs" package/legacy/build/pdf.js package/legacy/build/pdf.worker.js
  cp "$pdfjs/package/legacy/build/pdf.js" "$pdfjs/package/legacy/build/pdf.worker.js" "$pdfjs/assets/"
fi
asset_args+=(-A "$pdfjs/assets")
packages=$(sort -u "$aars/packages.txt" | paste -sd: -)
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$root/src/main/AndroidManifest.xml" "${res_args[@]}" "${asset_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$packages" \
  -J "$target/generated-sources/r" -F "$target/app.ap_"
