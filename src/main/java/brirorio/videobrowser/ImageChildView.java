package brirorio.videobrowser;

/**
 * One picture page of an SFPX presentation, shown in a {@link HelperMaxViewFliper}.
 */
public class ImageChildView {

    private final String fileName;
    private final String filePath;

    public ImageChildView(String fileName, String filePath) {
        this.fileName = fileName;
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }
}
