// Stands in for the company server's document converter: a document <path> of the data folder is
// served as the folder <path>.vPdf holding its pages as images, imgs/1.png, imgs/2.png, … (the form
// the app's document viewers download: ScrawlActivityPerPage2 with InfoType "vpdf"). A PDF's pages are
// rendered with PDFBox; an office file is first made a one-page PDF of its text (ConvertService.pdf).
// Only the kinds the app opens as converted pages (.ppt .pptx .pdf .doc .docx .xls .xlsx) are converted.
// The folder is made the first time a path inside it is asked for (FileStore.resolve), so an uploaded
// or seeded document is converted for real when a client first lists or fetches it. Used by meeting
// and notice attachments, the cloud documents and the help document; reusable by any service.
package standin.server;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

class DocPages {
    static final String SUFFIX = ".vPdf";
    private static final Pattern KINDS = Pattern.compile(".*\\.(pptx?|pdf|docx?|xlsx?)");
    private static final Pattern IN_FOLDER = Pattern.compile("^(.*?)" + Pattern.quote(SUFFIX) + "([/\\\\].*)?$");

    /** When path (client form) lies in <doc>.vPdf and that folder is missing, makes it from <doc>. */
    static synchronized void ensure(FileStore files, String path) throws IOException {
        Matcher m = IN_FOLDER.matcher(path);
        if (!m.matches())
            return;
        File doc = files.resolve(m.group(1));
        File folder = new File(doc.getPath() + SUFFIX);
        if (doc.isFile() && !folder.exists() && KINDS.matcher(doc.getName()).matches())
            render(Files.readAllBytes(doc.toPath()), new File(folder, "imgs"));
    }

    /** Writes the pages of the document as imgs/N.png (N from 1); returns the page count. */
    static int render(byte[] doc, File imgs) throws IOException {
        boolean pdf = new String(doc, 0, Math.min(doc.length, 4), StandardCharsets.ISO_8859_1).equals("%PDF");
        try (PDDocument d = Loader.loadPDF(pdf ? doc : ConvertService.pdf(new String(doc, StandardCharsets.UTF_8)))) {
            PDFRenderer renderer = new PDFRenderer(d);
            imgs.mkdirs();
            for (int i = 0; i < d.getNumberOfPages(); i++)
                ImageIO.write(renderer.renderImageWithDPI(i, 72), "png", new File(imgs, (i + 1) + ".png"));
            return d.getNumberOfPages();
        }
    }
}
