/*
 * Row kinds: link to the parent folder, subfolder, or file.
 */
package eu.talririo.GeoFencing.FolderBrowser;

//FolderItem type
enum FolderItemType {
    PARENT,
    FOLDER,
    FILE,
}
