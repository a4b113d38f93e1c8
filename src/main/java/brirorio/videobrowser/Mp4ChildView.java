package brirorio.videobrowser;

/**
 * One page of an SFPX presentation: the video file it plays, by local path and by the address
 * the player opens.
 */
public class Mp4ChildView {

    private final String fileName;
    private final String filePath;
    private final String urlName;
    private final String url;

    public Mp4ChildView(String fileName, String filePath, String urlName, String url) {
        this.fileName = fileName;
        this.filePath = filePath;
        this.urlName = urlName;
        this.url = url;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getUrlName() {
        return urlName;
    }

    public String getUrl() {
        return url;
    }
}
