/*
 * Renders the OBX report text of an HL7-style message as monospaced lines on page-sized images and
 * saves each page as a TIFF. getPages extracts, wraps and paginates the lines. outputPage draws
 * one page and writes it through the ImageReaderWriter. Pages returned by getPages carry no output
 * file, so callers of outputPages must set outputFile first.
 */
package com.valraria.scanning.device;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.StringReader;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.model3.imaging.ImageUtils;
import net.model3.imaging.Size;
import net.model3.io.IOHelper;
import net.model3.logging.Logger;
import net.model3.logging.LoggerHelper;
import net.model3.newfile.File;

public class TextToTiffCopier {
    final static Logger logger = LoggerHelper.getLogger();

    int _pixelsPerInch = 150;
    double _widthInInches = 8.5;
    double _heightInInches = 11;
    int _columns = 80;
    int _rows = 66;

    /**
     * Computed once from the initializers above: 150 × 8.5 = 1275 by 150 × 11 = 1650 pixels;
     * changing those fields later does not resize it.
     */
    Size _imageSize = new Size((int) (_pixelsPerInch * _widthInInches), (int) (_pixelsPerInch * _heightInInches));

    ImageReaderWriter _imageReaderWriter = new JaiTiffReaderWriter();

    public void outputPages(List<Page> pages) {
        for (Page page : pages) {
            outputPage(page);
        }
    }

    void convertToImage(File hl7OrUdfFile) {

        logger.debug("processing {}", hl7OrUdfFile);

        int pageNumber = 1;
        for (Page page : getPages(IOHelper.readFully(hl7OrUdfFile.createReader()),"xyzpdq")) {
            // Page files are named after the input path, for example report.hl7.p2.tiff for the
            // second page.
            page.outputFile = new File(hl7OrUdfFile.getCanonicalPath() + ".p" + pageNumber + ".tiff");
            outputPage(page);
            pageNumber++;
        }
    }

    private void outputPage(Page page) {
        BufferedImage bufferedImage = ImageUtils.createOpaqueImage(_imageSize);
        Graphics2D graphics = bufferedImage.createGraphics();

        setFont(graphics);

        graphics.setColor(Color.WHITE);
        graphics.fillRect(0, 0, _imageSize.getWidth(), _imageSize.getHeight());
        graphics.setColor(Color.BLACK);

        // Rows are spaced by 1650/66 = 25 pixels, the line height setFont sizes the font for, so
        // all 66 lines fit on the page.
        int charHeight = _imageSize.getHeight() / _rows;

        int y = 0;
        for (String line : page.lines) {
            y += charHeight;
            graphics.drawString(line, 10, y);
        }
        graphics.dispose();

        _imageReaderWriter.saveImage(bufferedImage, page.outputFile);
        bufferedImage.flush();
    }


    public List<Page> getPages(String text,String accession) {
        StringReader stringReader = new StringReader(text);
        boolean started = false;
        List<Page> pages = new ArrayList<Page>();
        Deque<String> lines = new ArrayDeque<String>();

        // The accession header is always the first line of the first page, so empty text still
        // yields one page.
        lines.add("HL7 Accession #: "+accession);

        for (String line : IOHelper.readLines(stringReader)) {
            // Once started, any line whose fourth character is '|' ends the report, including
            // another OBX line; that line is not copied, and the next OBX line starts again. Only
            // a starting line loses its OBX|1|TX||| prefix.
            if (!started && isReportStart(line)) {
                started = true;
                if (line.startsWith("OBX|1|TX|||")) line = line.substring("OBX|1|TX|||".length());
            } else if (started && isReportEnd(line)) {
                started = false;
            }
            if (started) {
                // Wraps at 80 characters: a 170-character line becomes lines of 80, 80 and 10.
                while (line.length() > _columns) {
                    lines.add(line.substring(0, _columns));
                    line = line.substring(_columns);
                }
                lines.add(line);
            }
        }

        int pageNumber = 0;
        Page currentPage = null;
        while (lines.size() > 0) {
            // A new page starts every 66 lines, so 70 lines give pages of 66 and 4.
            if (currentPage == null || currentPage.lines.size() >= _rows) {
                currentPage = new Page();
                pages.add(currentPage);
            }
            currentPage.lines.add(lines.pop());
        }
        return pages;
    }

    void setFont(Graphics2D graphics) {
        int heightInPixels = _imageSize.getHeight();
        int yPixelsPerLine = heightInPixels / _rows;
        // A 25-pixel row pitch gives a font size of 24, one less than the pitch.
        int fontSizeForPixelsPerRow = yPixelsPerLine - 1;
        Font font = new Font(Font.MONOSPACED, Font.PLAIN, fontSizeForPixelsPerRow);
        graphics.setFont(font);
    }

    boolean isReportStart(String line) {
        return line.startsWith("OBX|");
    }

    boolean isReportEnd(String line) {
        return line.length() >= 4 && line.charAt(3) == '|';
    }

    public class Page {
        public File outputFile;
        public List<String> lines = new ArrayList<String>();
    }
}
