/*
 * Builds human-readable debug text for two offline-package messages: a DownloadStruct request and
 * an OfflinePackageResponse reply. The request prints its four scalar fields under the labels
 * shown, then the item count and each item's bid and version. The reply prints retCode, then the
 * entry count and, for each OfflinePackageInfo, every field except the bundle ones. Entry lists
 * sit between dashed lines, and the text ends with a closing brace.
 */
package shark;

import java.util.Iterator;

public final class OfflinePackageFormatter {
    /**
     * Null gives "null", and an object of any other type gives an empty string.
     */
    public static String toString(Object obj) {
        if (null == obj) {
            return "null";
        }
        StringBuilder builder = new StringBuilder();
        OfflinePackageItem item;
        if (obj instanceof DownloadStruct) {
            builder.append("CSOfflinePackage{ reqType: " + (((DownloadStruct) obj).code));
            builder.append(", reqSource: " + (((DownloadStruct) obj).offset));
            builder.append(", bsdiff: " + (((DownloadStruct) obj).length));
            builder.append(", compressTwice: " + (((DownloadStruct) obj).state));
            builder.append(", itemList: ");
            // A null list prints "null" in place of the count and the dashed block.
            if (null == ((DownloadStruct) obj).items) {
                builder.append("null");
            } else {
                // For two items the text continues as "itemList: 2", a newline, a dashed line, one
                // " bid: 5 version: 3" style line per item, and another dashed line before "}".
                builder.append(((DownloadStruct) obj).items.size());
                builder.append("\n");
                builder.append("------\n");
                Iterator itemIterator = ((DownloadStruct) obj).items.iterator();
                while (itemIterator.hasNext()) {
                    // Each element is cast to OfflinePackageItem, so an element of any other type
                    // throws ClassCastException.
                    item = (OfflinePackageItem) itemIterator.next();
                    builder.append(" bid: " + item.bid);
                    builder.append(" version: " + item.version);
                    builder.append("\n");
                }
                builder.append("------\n");
            }
        } else {
            // Unknown types return here, before any prefix or closing brace is added.
            if (!(obj instanceof OfflinePackageResponse)) {
                return builder.toString();
            }

            builder.append("SCOfflinePackage{ retCode: " + (((OfflinePackageResponse) obj).retCode));
            builder.append(", offlinePackageList: ");
            if (null == ((OfflinePackageResponse) obj).offlinePackageList) {
                builder.append("null");
            } else {
                builder.append(((OfflinePackageResponse) obj).offlinePackageList.size());
                builder.append("\n");
                builder.append("------\n");

                Iterator<OfflinePackageInfo> infoIterator = ((OfflinePackageResponse) obj).offlinePackageList.iterator();
                while (infoIterator.hasNext()) {
                    OfflinePackageInfo info = infoIterator.next();
                    builder.append(" resCode: " + info.resCode);
                    builder.append(" strBid: " + info.strBid);
                    builder.append(" bid: " + info.bid);
                    builder.append(" version: " + info.version);
                    builder.append(" expire: " + info.expire);
                    builder.append(" updateType: " + info.updateType);
                    builder.append(" pkgType: " + info.pkgType);
                    builder.append(" fbBaseUrl: " + info.fbBaseUrl);
                    builder.append(" mainPath: " + info.mainPath);
                    // String concatenation prints a null field as the text "null" rather than
                    // throwing.
                    builder.append(" appInfo: " + info.appInfo);
                    builder.append("\n");
                }
                builder.append("------\n");
            }
        }
        builder.append("}");
        return builder.toString();
    }
}
