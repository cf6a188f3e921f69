package com.valraria.corp.dto;

import com.valraria.scanning.dao.ScanningDao;
import com.valraria.util.guice.Directories;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import net.model3.lang.StopWatch;
import net.model3.logging.Log;
import net.model3.logging.LogHelper;
import net.model3.newfile.File;
import net.model3.util.DateX;

/**
 * This class loads instances of {@link CompanyCPTCodes}, caching them on the local file system.
 *
 */
@Singleton
public class CompanyCPTCodesFactory {
   private static final Log logger = LogHelper.getLog();
   @Inject Directories _directories;
   @Inject ScanningDao _scanningDao;
   /**
    * Single-entry memory cache: only the last company loaded is kept, and a different company
    * replaces it.
    */
   CompanyCPTCodes _mostRecentCompanyCptCodes;



   @Inject
   private CompanyCPTCodesFactory() {
   }


   /**
    * This is used to get timestamp information from the given files.
    * @return if the file is badly formatted or the file does not exist
    * then null is returned.
    *
    */
   DateX getLastUpdateFromFile(File companyCodeFile) {
      if (companyCodeFile.exists()) {
         try {
            // The first line holds epoch milliseconds; saveToCache writes a readable date on the
            // second line, which is ignored here.
            long timestamp = Long.parseLong(companyCodeFile.readLines().get(0));
            return new DateX(timestamp);
         } catch (Exception e) {
            logger.error("error trying to load {}", companyCodeFile.getCanonicalPath(), e);
            return null;
         }
      }
      return null;
   }

   public DateX getLastUpdateInCache(String companyCode) {
      File companyCodeFile = _directories.companyCpt().file(companyCode +".timestamp");
      return getLastUpdateFromFile(companyCodeFile);
   }


   /**
    * This accesses the local file system and deserializes the requested codes.  If
    * de-serialization fails than the files for the code be deleted and null will be returned.
    *
    *
    *
    * @param companyCode
    * @return the deserialized codes or null
    */
   public CompanyCPTCodes loadFromCache(String companyCode) {
      StopWatch sw = new StopWatch();
      File companyCodeFile = _directories.companyCpt().file(companyCode);
      File companyCodeTimestamp = _directories.companyCpt().file(companyCode +".timestamp");

      // Reached again after a failed read, so a corrupt cache file and its timestamp are both
      // removed and the next load goes to the database.
      if (companyCodeFile.exists()) {
         try {
            CompanyCPTCodes codes = fromCompressedByteArray(companyCodeFile.readBytes());
            logger.debug("loaded company cpt codes {} from cache in {}", companyCode, sw.stop());
            return codes;
         } catch (Exception e) {
            logger.debug("error loading cache file {} will delete the file", companyCodeFile, e);
         }
      }

      if (companyCodeFile.exists()) {
         try {
            companyCodeFile.delete();
         } catch (Exception e) {
            logger.error(e);
         }
      }
      if (companyCodeTimestamp.exists()) {
         try {
            companyCodeTimestamp.delete();
         } catch (Exception e) {
            logger.error(e);
         }
      }
      return null;
   }

   /**
    * This saves the company code file and the time stamp file to the local
    * file system.
    *
    * @param codes
    */
   public void saveToCache(CompanyCPTCodes codes) {
      // Creation is stamped each time the object is saved, and it is serialized with it.
      codes.setCreation(new DateX());

      String companyCode = codes.getCompanyCode();
      File companyCodeFile = _directories.companyCpt().file(codes.getCompanyCode());
      File companyCodeTimestamp = _directories.companyCpt().file(companyCode +".timestamp");

      // if file exists, attempt to delete it and hope for the best
      if (companyCodeFile.exists()) {
         try {
            companyCodeFile.delete();
         } catch (Exception e) {
            logger.error(e);
         }
      }

      // if file exists, attempt to delete it and hope for the best
      if (companyCodeTimestamp.exists()) {
         try {
            companyCodeTimestamp.delete();
         } catch (Exception e) {
            logger.error(e);
         }
      }

      // lastly write the files
      DateX lastUpdate = codes.getLastUpdate();
      // The timestamp file is written before the data file. If the data write fails, the timestamp
      // can say the cache is current when the data file is missing; loadFromCache then returns
      // null and load falls back to the database. A null last update throws NullPointerException.
      companyCodeTimestamp.write(lastUpdate.getTimeInMillis() + "\n" + lastUpdate.toString());
      companyCodeFile.write(toCompressedByteArray(codes));
   }

   /**
    * <p>
    * This method loads company CPT codes following these rules:
    * </p>
    * <ul>
    * <li> return the most recently loaded CompanyCPTCodes object if it is for the same company</li>
    * <li> otherwise ask the DB for codes updated since the timestamp of the local cache</li>
    * <ul>
    * <li> if there are no updates then load the instance from the local file system</li>
    * <li> if the instance on disk cannot be loaded then pull in the object from the DB</li>
    * <li> codes not taken from the local file system are saved to it</li>
    * </ul>
    * </ul>
    *
    * @param companyCode the company code
    * @return the latest cpt code object for a given company
    *
    */
   public CompanyCPTCodes load(String companyCode) {
      if (_mostRecentCompanyCptCodes != null) {
         if (_mostRecentCompanyCptCodes.getCompanyCode().equals(companyCode)) {
            return _mostRecentCompanyCptCodes;
         }
      }
      boolean loadedFromCache = false;
      DateX lastUpdate = getLastUpdateInCache(companyCode);
      // A null result means nothing changed since the cached timestamp. A null timestamp is also
      // passed when there is no cache.
      CompanyCPTCodes codes = _scanningDao.getCPTCodesForCompany(companyCode, lastUpdate);
      if (codes == null) {
         // there are no updates so we pull the codes from cache
         codes = loadFromCache(companyCode);
         // if that didn't work then pull them from the database
         if (codes == null) {
            // Full reload with no timestamp, used when the cache is missing or unreadable.
            codes = _scanningDao.getCPTCodesForCompany(companyCode, null);
         } else {
            loadedFromCache = true;
         }
      }

      if (!loadedFromCache) {
         // Only codes that came from the database are written, so a cache hit never rewrites the
         // files.
         saveToCache(codes);
      }

      _mostRecentCompanyCptCodes = codes;
      return codes;
   }


   /**
    * @see {@link #load(String)}
    */
   public byte[] toCompressedByteArray(String companyCode) {
      CompanyCPTCodes codes = load(companyCode);
      return toCompressedByteArray(codes);
   }


   /**
    * Converts the given code into a compressed byte array
    *
    * @param codes the codes object
    * @return a compressed byte array representation
    */
   public byte[] toCompressedByteArray(CompanyCPTCodes codes) {

      try {
         ByteArrayOutputStream bos = new ByteArrayOutputStream();
         ZipOutputStream zos = new ZipOutputStream(bos);
         // There is always one entry; fromCompressedByteArray reads only the first entry.
         zos.putNextEntry(new ZipEntry("CompanyCPTCodes"));
         new ObjectOutputStream(zos).writeObject(codes);
         zos.closeEntry();
         zos.close();
         return bos.toByteArray();
      } catch (IOException e) {
         throw new RuntimeException(e);
      }
   }


   /**
    * @param bytes the compressed byte array representation
    * @return the de-serialized codes object.
    */
   public CompanyCPTCodes fromCompressedByteArray(byte[] bytes) {
      try {
         logger.debug("de-serializing cpt code byte stream");
         ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
         ZipInputStream zis = new ZipInputStream(bis);
         // The entry name is not checked.
         zis.getNextEntry();
         ObjectInputStream ois = new ObjectInputStream(zis);
         CompanyCPTCodes codes = (CompanyCPTCodes)ois.readObject();
         ois.close();
         return codes;
      } catch (Exception e) {
         throw new RuntimeException(e);
      }
   }


}
