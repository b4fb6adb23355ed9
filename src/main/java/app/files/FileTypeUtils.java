package app.files;

/** Kind of a file by its name: 0 PDF, 1 Word, 2 image, 3 anything else. */
public class FileTypeUtils {

    public static int kindOf(String path) {
        String name = path.toLowerCase();
        if (name.endsWith(".pdf")) return 0;
        if (name.endsWith(".doc") || name.endsWith(".docx")) return 1;
        if (name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".jpeg")) return 2;
        return 3;
    }
}
