/*
 * Describes a table path to be synched: a database, an optional company and division looked up
 * from ids, the table, and the SynchEvent that produced it. A SynchPer expands it into EndPoints,
 * and each EndPoint refers back to it for its database and table. getCompanies and getDivisions
 * fill in unset levels. For an enterprise database, companies come from the client database of the
 * event returned by EsbEvent.get(). equals and hashCode compare the looked-up objects and the
 * table, while toString and compareTo use only the ids.
 */
package com.valraria.esb.synch.routing;

import com.valraria.corp.Company;
import com.valraria.corp.Database;
import com.valraria.corp.Division;
import com.valraria.esb.EsbEvent;
import com.valraria.esb.synch.SynchEvent;
import com.valraria.esb.synch.Table;

import java.util.List;

import net.model3.collections.ListX;
import net.model3.lang.ObjectX;

/**
 * An EndPointTemplate is a table path. It is a template from which, given a
 * SynchEvent, EndPoints are generated (via the SynchPer). The SynchPer
 * generates the actual database EndPoints which will need to be synched
 */
public class EndPointTemplate implements Cloneable, Comparable<EndPointTemplate> {
    private SynchEvent _event;
    private Database _database;
    private Company _company;
    private Division _division;
    private Table _table;

    /**
     * Passes empty company and division ids on to the three-id constructor.
     */
    public EndPointTemplate( String databaseId ) {
        this( databaseId, "", "" );
    }
    
    public EndPointTemplate( String databaseId, String companyId, String divisionId ) {
        _database = Database.fetchByPk(databaseId);
        _company = Company.fetchByPk(companyId);
        _division = Division.fetchByPk(companyId, divisionId);
    }
    
    /**
     * The event and table are set only here; the other constructors leave both null.
     */
    public EndPointTemplate( SynchEvent event, String databaseId, String companyId, String divisionId, Table table ) {
        this(databaseId,companyId,divisionId);
        _event = event;
        _table = table;
    }
    
    public SynchEvent getEvent() {
        return _event;
    }

    /**
     * Falls back to the company's database when no database was found, and caches it in _database
     * so later calls skip the lookup.
     */
    public Database getDatabase() {
        if (_database==null && _company!=null)
            _database = _company.database.get();
        return _database;
    }    
    
    public String getCompanyId() {
        if (_company == null) {
            return "";
        }
        return _company.id.get();
    }    
    
    public Company getCompany() {
        return _company;
    }

    /**
     * An enterprise template with no company expands to the companies of the current event's
     * client database, not the enterprise database's own companies.
     */
    public List<Company> getCompanies() {
        List<Company> companies = ListX.create();
        if (getCompany()!=null) {
            companies.add(getCompany());
        } else {
            Database db = getDatabase();
            if (db.isEnterprise()) 
                    { db = EsbEvent.get().getClientDatabase(); }
            for (Company company : db.companies) {
                companies.add(company);
            }
        }
        return companies;
    }
    
    /**
     * A set division gives a single entry; otherwise it gathers the divisions of every company
     * that getCompanies yields, including the enterprise-to-client switch.
     */
    public List<Division> getDivisions() {
        List<Division> divisions = ListX.create();
        if (getDivision()!=null) {
            divisions.add(getDivision());
        } else {
            for (Company company : getCompanies()) {
                divisions.addAll(company.divisions.get());
            }
        }
        return divisions;
    }
    
    /**
     * Reads _database directly, so the company fallback in getDatabase() does not apply here.
     */
    public String getDatabaseId() {
        return _database.id.get();
    }
    
    public Division getDivision() {
        return _division;
    }

    public String getDivisionId() {
        if (_division == null) {
            return "";
        }
        return _division.id.get();
    }

    public boolean isEnterprise() {
        return getDatabase().isEnterprise();
    }

    @Override
    public String toString() {
        return getDatabaseId() + ":" + getCompanyId() + ":" + getDivisionId();
    }
    
    @Override
    public int compareTo( EndPointTemplate ep ) { 
        return ObjectX.compareTo( 
                new Object[] { getDatabaseId(), getCompanyId(), getDivisionId() }, 
                new Object[] { ep.getDatabaseId(), ep.getCompanyId(), ep.getDivisionId() } );
    }

    public Table getTable() {
        return _table;
    }
    
    /**
     * Compares the looked-up database, company, division and table objects; the event is ignored,
     * and compareTo compares ids rather than these objects.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final EndPointTemplate other = (EndPointTemplate) obj;
        // A field passes if both sides hold the same reference, both null included, or if this
        // side is non-null and equals the other.
        if (this._database != other._database && (this._database == null || !this._database.equals(other._database))) {
            return false;
        }
        if (this._company != other._company && (this._company == null || !this._company.equals(other._company))) {
            return false;
        }
        if (this._division != other._division && (this._division == null || !this._division.equals(other._division))) {
            return false;
        }
        if (this._table != other._table && (this._table == null || !this._table.equals(other._table))) {
            return false;
        }
        return true;
    }

    /**
     * Hashes the same four fields as equals, leaving out the event, so equal templates hash alike.
     */
    @Override
    public int hashCode() {
        int hash = 5;
        hash = 97 * hash + (this._database != null ? this._database.hashCode() : 0);
        hash = 97 * hash + (this._company != null ? this._company.hashCode() : 0);
        hash = 97 * hash + (this._division != null ? this._division.hashCode() : 0);
        hash = 97 * hash + (this._table != null ? this._table.hashCode() : 0);
        return hash;
    }
 
}
