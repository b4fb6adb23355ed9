package capture;

/** Where a photo taken from the picker is stored: public or private storage, FileProvider authority, folder. */
public class FileProviderConfig {
    public final boolean isPublic;
    public final String authority;
    public final String directory;

    public FileProviderConfig(boolean isPublic, String authority, String directory) {
        this.isPublic = isPublic;
        this.authority = authority;
        this.directory = directory;
    }
}
