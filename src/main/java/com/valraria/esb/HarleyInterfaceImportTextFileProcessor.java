/*
 * Imports text coding reports for each patient file in a scan batch from the AS/400 IFS, turns
 * them into TIFF page images on the patient file, then copies each report into a local cache
 * directory and deletes it from the IFS. process runs in a transaction: it opens an AS400
 * connection for the event's client database, loads the batch from the scanBatchId property,
 * handles each patient file, then records the expected visit and image counts. injectionComplete
 * must run before process, because it creates the old-reports directory that
 * processPatientFileForImages writes into.
 */
package com.valraria.esb;

import com.valraria.corp.CodingCharge;
import com.valraria.corp.PatientFile;
import com.valraria.corp.ScanBatch;
import com.valraria.corp.ScannedImage;
import com.valraria.corp.cdl.CDLEntity;
import com.valraria.scanning.device.TextToTiffCopier;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.IFSFile;
import com.ibm.as400.access.IFSFileInputStream;

import java.math.BigDecimal;
import java.util.List;
import java.util.concurrent.Callable;

import net.java.dev.properties.jdbc.CurrentSession;
import net.model3.guice.InjectionCompletedListener;
import net.model3.guice.bootstrap.CacheDirectory;
import net.model3.io.IOHelper;
import net.model3.lang.StringX;
import net.model3.logging.Logger;
import net.model3.logging.LoggerHelper;
import net.model3.newfile.Directory;
import net.model3.transaction.TransactionManager;

public class HarleyInterfaceImportTextFileProcessor implements InjectionCompletedListener {
  final static Logger logger = LoggerHelper.getLogger();

  @Inject Injector _injector;
  @Inject TransactionManager _transactionManager;
  @Inject TextToTiffCopier _textToTiffCopier;
  @Inject CacheDirectory _cacheDirectory;

  Directory _reportsDirectory;

  public void injectionComplete() throws Exception {
    // Created under the cache directory; makeDirectories is called so the later report copy has a
    // directory to write to.
    _reportsDirectory = _cacheDirectory.get().subDirectory("old-reports");
    _reportsDirectory.makeDirectories();
  }

  public void process(final EsbEvent event) {
    _transactionManager.run(new Callable<Void>() {
      public Void call() throws Exception {
        AS400 as400 = _injector.getInstance(ConnectionTransaction.class).getAS400Connection(event.getClientDatabase());
        // The property is cast to BigDecimal, matching how
        // ServiceBus.createRecordSynchEvent(ScanBatch) adds scanBatchId; a missing property makes
        // longValue throw.
        ScanBatch batch = ScanBatch.fetchByPk(((BigDecimal) event.getProperty("scanBatchId")).longValue());
        for (PatientFile pf : batch.patientFiles.get()) {
          processPatientFileForImages(as400, pf);
        }
        // Set after the loop, so the image count includes the images just created for every
        // patient file.
        batch.expectedVisitCount.set(batch.patientFiles.size());
        batch.expectedImageCount.set(batch.getVisibleImages().size());
        return null;
      }
    });
    CurrentSession.get().commit();
  }

  void processPatientFileForImages(AS400 as400, PatientFile pf) throws Exception {
    CDLEntity entity = pf.getCDLEntity();
    // The id is padded to eleven characters with zeros, so id 12345 becomes 00000012345.
    String id = StringX.padLeft(pf.id.get(), 11, '0');
    // For database 1, company 2 and division 3 this gives /db1/coding/2/3/00000012345.TXT.
    String path = "/db" + entity.getDatabaseId() + "/coding/" + entity.getCompanyId() + "/" + entity.getDivisionId()
        + "/" + id + ".TXT";
    logger.debug("processing {}", path);
    IFSFile ifsFile = new IFSFile(as400, path);
    // A missing report is only a warning, and the patient file then gets no images.
    if (!ifsFile.exists()) {
      logger.warn("unable to find patient file image {}", path);
      return;
    }

    String accessionNumber = pf.getAccessionNumber();
    byte[] data = IOHelper.readFully(new IFSFileInputStream(ifsFile));
    String str = new String(data);

    List<TextToTiffCopier.Page> pages = _textToTiffCopier.getPages(str, accessionNumber);

    ScannedImage firstImage = null;
    // Each page gets a new scanned image, and the page's output file is set to that image's file
    // so outputPages writes the TIFF there.
    for (TextToTiffCopier.Page p : pages) {
      ScannedImage image = pf.newScannedImage(true);
      if (firstImage == null) {
        firstImage = image;
      }
      p.outputFile = image.getImageFile();
    }
    // Every charge points at the first image; with zero pages firstImage stays null and the
    // charges get null.
    for (CodingCharge ch : pf.getCharges()) {
      ch.image.set(firstImage);
    }

    _textToTiffCopier.outputPages(pages);

    // The copy is written before the IFS file is deleted.
    _reportsDirectory.file(ifsFile.getName()).write(data);

    ifsFile.delete();
  }
}
