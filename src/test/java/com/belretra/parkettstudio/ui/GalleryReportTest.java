/*
 * Compiles report/gallery.jrxml into a .jasper file in a temporary folder, fills it from a
 * parameter map alone with no data rows, and exports the result to PDF. The test passes only if
 * the fill yields one page and the file begins with the PDF header.
 */
package com.belretra.parkettstudio.ui;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The report that PrintImageAction fills: report/gallery.jrxml gives a PDF of the image with the letterhead. */
class GalleryReportTest {
    @Test
    void galleryImagePrintsAsPdf(@TempDir File dir) throws Exception {
        File compiled = new File(dir, "gallery.jasper");
        JasperCompileManager.compileReportToFile("report/gallery.jrxml", compiled.getPath());
        HashMap parameters = new HashMap();
        parameters.put("PRINT_LETTERHEAD", Boolean.TRUE);
        parameters.put("RETAILER_ADDRESS", "Parkett Muster, Hauptstr. 1, 12345 Musterstadt");
        parameters.put("RETAILER_CONTACT", "0123 456789");
        parameters.put("IMAGE_LANDSCAPE", new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB));
        // The cast picks the fillReport overload that takes a data source; a bare null would be
        // ambiguous with the overload that takes a connection.
        JasperPrint print = JasperFillManager.fillReport(compiled.getPath(), parameters, (JRDataSource) null);
        File pdf = new File(dir, "photo.pdf");
        JasperExportManager.exportReportToPdfFile(print, pdf.getPath());
        assertEquals(1, print.getPages().size());
        // ISO-8859-1 maps each byte to one character, so the binary file decodes without error and
        // its first four bytes can be compared directly.
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1").startsWith("%PDF"));
    }
}
