package shark;

/**
 * A newer offline package the update check found: where to download it (a full package, or a
 * patch against the local one with the full package as fallback), its size, md5 and decrypt key.
 */
public class UpdateInfo {
    public String bid = "";
    public int version = 0;
    /** 1 full package, 2 patch */
    public int updateType = 1;
    public int pkgType = 0;
    public String url = "";
    public String fullPackageUrl = "";
    public int fileSize = 0;
    public int fullPackageSize = 0;
    public String md5 = "";
    public String fullPackageMd5 = "";
    public String encryptKey = "";
    public int compressTwice = 1;
    public int fullPackageCompressTwice = 1;
}
