package rock.paper.scissors.download;

/**
 * The page's side of the download that ManifestLoader calls on the main thread.
 */
public interface DownloadCallback {

    /** Shows a notice with the given body and button label; a click runs the action. */
    void showNotice(String content, String buttonText, ClickAction listener);
}
