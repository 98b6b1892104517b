package guard.av.scanprogress;

/**
 * View for controlling progress view.
 */
public interface ScanProgressView {
}
