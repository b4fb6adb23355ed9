package engine;

/** Image loader handed to PictureSelector2; the system picker shows its own thumbnails. */
public class ImageEngine {
}
