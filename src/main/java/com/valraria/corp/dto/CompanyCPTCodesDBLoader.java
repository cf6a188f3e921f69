/*
 * Reads a company's procedure, modifier and diagnosis codes from database tables keyed by company
 * code and builds a CompanyCPTCodes from them. It then attaches ASA procedures to the loaded
 * procedures using a fourth table. Each list is loaded through loadCodesFromDB, which builds a
 * select with one bound company parameter and passes each row to a row mapper that reads columns
 * by position. getLastUpdate separately reports the newest change time across the same four
 * tables, so a caller can compare it with a cached copy.
 */
package com.valraria.corp.dto;

import com.google.inject.Singleton;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;

import net.java.dev.properties.jdbc.SelectQuery;
import net.model3.lang.StopWatch;
import net.model3.logging.Log;
import net.model3.logging.LogHelper;
import net.model3.util.DateX;

@Singleton
public class CompanyCPTCodesDBLoader {
   private static final Log logger = LogHelper.getLog();

   /**
    * Turns the current row into one object. The mappers here read columns by position, so the
    * select list passed with a mapper must name its columns in the order the mapper reads them.
    */
   interface ParameterizedRowMapper<T> {
      T mapRow(ResultSet rs, int rowNum) throws SQLException;
   }

   /**
    * Each call below runs one max query. Only the column prefix is passed, and getMaxLastUpdate
    * derives the company, date and time columns from it, e.g. EP gives EPCMP, EPDATL and EPTIML.
    */
   public DateX getLastUpdate(String companyCode) {
      DateX procedureLastUpdate = getMaxLastUpdate("ESPPRO", "EP", companyCode);
      DateX modifierLastUpdate = getMaxLastUpdate("ESPMOD", "EN", companyCode);
      DateX diagnosisLastUpdate = getMaxLastUpdate("ESPDIANEW", "EO", companyCode);
      DateX asaLastUpdate = getMaxLastUpdate("ESPPROXW", "EQ", companyCode);


      return DateX.getMostRecent(procedureLastUpdate,modifierLastUpdate,diagnosisLastUpdate,asaLastUpdate);
   }

   /**
    * Builds a new object on every call; nothing is cached here.
    */
   public CompanyCPTCodes loadCompanyCPTCodesFromDB(String companyCode) {

      StopWatch sw = new StopWatch();
      final CompanyCPTCodes codes = new CompanyCPTCodes();
      codes.setCompanyCode(companyCode);
      ParameterizedRowMapper<CptProcedure> procMapper = new ParameterizedRowMapper<CptProcedure>() {

         public CptProcedure mapRow(ResultSet rs, int arg1) throws SQLException {
            CptProcedure proc = new CptProcedure();
            proc.setCode(rs.getString(1));
            proc.setDescription(rs.getString(2));
            proc.setGender(rs.getString(3));
            proc.setTimesPerformed(rs.getInt(4));
            proc.setTypeOfService(rs.getString(5));
            return proc;
         }

      };


      ParameterizedRowMapper<CptDiagnosis> diaRowMapper = new ParameterizedRowMapper<CptDiagnosis>() {

         public CptDiagnosis mapRow(ResultSet rs, int arg1) throws SQLException {
               CptDiagnosis dia = new CptDiagnosis();
               dia.setCode(rs.getString(1));
               dia.setDescription(rs.getString(2));
               dia.setGender(rs.getString(3));
               dia.setIcd9(rs.getString(4).toUpperCase().equals("Y"));
               return dia;
            }

         };


         ParameterizedRowMapper<CptModifier> modRowMapper = new ParameterizedRowMapper<CptModifier>() {

            public CptModifier mapRow(ResultSet rs, int arg1) throws SQLException {
               CptModifier mod = new CptModifier();
               mod.setCode(rs.getString(1));
               mod.setDescription(rs.getString(2));


               return mod;
            }

         };



      // Procedures must be set before the ESPPROXW query below. Its rows resolve codes through
      // lookupProcedure, whose procedure map is built from the list on first use and then kept.
      codes.setProcedures(loadCodesFromDB("ESPPRO", "EPCMP", "EPPRO, EPD40, EPSEX, EPTPF, EPTOS", companyCode, procMapper));
      codes.setModifiers(loadCodesFromDB("ESPMOD", "ENCMP", "ENMOD, END30", companyCode, modRowMapper));
      codes.setDiagnosis(loadCodesFromDB("ESPDIANEW", "EOCMP", "EODIA, EOD40, EOSEX, EOICD9FLG", companyCode, diaRowMapper));
      // Each row links a procedure to an ASA procedure, and a row is dropped when either code is
      // not among the loaded procedures. processRow returns null because only the change made to
      // the procedure matters.
      SelectQuery<Object> stmt = new SelectQuery<Object>("select EQASA, EQPRO, EQTPF, EQEFFD, EQEXPD from ESPPROXW where EQCMP = ?", null, companyCode) {

         @Override
         protected Object processRow(ResultSet rs) throws SQLException {
            CptProcedure asa = codes.lookupProcedure(rs.getString(1));
            CptProcedure pro = codes.lookupProcedure(rs.getString(2));
            int tpf = rs.getInt(3);
            Date effectiveDate = fixSqlDate(rs.getDate(4));
            Date expirationDate = fixSqlDate(rs.getDate(5));
            if (pro != null && asa != null) {
               pro.addAsaProcedure(asa, tpf, effectiveDate, expirationDate);
            }
            return null;
         }
      };
      // Runs the query only for its row side effects; the returned list is discarded.
      stmt.getResults();



      logger.debug("loaded cpt codes from db for company {} in {}", companyCode, sw.stop());
      return codes;
   }


   /**
    * Maps a date of 1940-01-01 read from the database to 2040-01-01.
    * @param d
    * @return
    */
   static Date fixSqlDate(Date d) {
      int year = d.getYear();
      int month = d.getMonth();
      int date = d.getDate();
      // 40, 0 and 1 read through Date's deprecated getters mean 1940-01-01.
      if (year == 40 && date == 1 && month == 0) {
         // the deprecated constructor takes years since 1900 and zero-based months
         return new Date(140,0,1);
      }
      return d;
   }


   private <T> List<T> loadCodesFromDB(String table, String cmpCol, String colExpr, String cmpCode, final ParameterizedRowMapper<T> rowMapper) {
      // For example, ESPMOD with ENCMP and ENMOD, END30 yields select ENMOD, END30 from ESPMOD
      // where ENCMP = ?. Only the company code is bound; the other parts are concatenated as
      // given.
      String sql = "select " + colExpr +  " from " + table + " where " + cmpCol + " = ?";
      StopWatch sw = new StopWatch();
      List<T> results = new SelectQuery<T>(sql, null, cmpCode) {

         @Override
         protected T processRow(ResultSet rs) throws SQLException {
            // Row numbers are not tracked, so -1 is passed, and the mappers here ignore it.
            return rowMapper.mapRow(rs, -1);
         }
      }.getResults();

      logger.debug("loaded company={} table={} record count={} in {}", cmpCode, table, results.size(), sw.stop());

      return results;
   }


   DateX getMaxLastUpdate(String table, String colPrefix, String companyCode) {
      String cmpCol = colPrefix + "CMP";
      String dateCol = colPrefix + "DATL";
      String timeCol = colPrefix + "TIML";
      // Because max has no group by, it gives one row even when the company has no matching rows.
      String sql = "select max(timestamp(" + dateCol + "," + timeCol + ")) from " + table + " where " + cmpCol + " = ?";
      SelectQuery<DateX> s  = new SelectQuery<DateX>(sql, null, companyCode) {

         @Override
         protected DateX processRow(ResultSet rs) throws SQLException {
            Timestamp ts = rs.getTimestamp(1);
            // max() is null for a table with no row of the company; getMostRecent skips nulls
            if (ts == null) {
               return null;
            }
            DateX dx = new DateX(ts);
            return dx;
         }
      };
      return s.getResult();
   }

}
