/*
 * One row of the folder list: its kind, its name, and the size or contents text FolderBrowser
 * built; toString gives the name.
 */
package eu.talririo.GeoFencing.FolderBrowser;

class FolderItem {
    public final FolderItemType Typ;
    public final String fileName;
    public final String fileSize;

    public FolderItem(FolderItemType Typ, String fileName, String fileSize) {
        this.Typ = Typ;
        this.fileName = fileName;
        this.fileSize = fileSize;
    }

    @Override
    public String toString() {
        return this.fileName;
    }
}
