/*
 * Identifies one concrete place a synch reaches: the template supplies the database and table, and
 * the endpoint narrows this to a company, a division and a member, each optional. When company or
 * division is unset, getCompanies and getDivisions expand it to everything beneath it. toString,
 * compareTo, equals and hashCode are all built from the database, company and division ids plus
 * the member. addPropertiesToEvent writes those same values onto an EsbEvent under a name prefix,
 * and Route uses it to describe both ends.
 */
package com.valraria.esb.synch.routing;

import com.valraria.corp.Company;
import com.valraria.corp.Database;
import com.valraria.corp.Division;
import com.valraria.esb.EsbEvent;
import com.valraria.esb.synch.Table;

import java.util.List;

import net.model3.collections.ListX;
import net.model3.lang.ObjectX;

public class EndPoint implements Cloneable, Comparable<EndPoint> {
    /**
     * Source of the database and table; the endpoint keeps no database of its own, so getDatabase
     * and getTable always defer to it.
     */
    private EndPointTemplate _template;
    
    private Company _company;
    private Division _division;
    private String _member;
    
    public EndPoint( EndPointTemplate template ) {
        _template = template;
    }

    /**
     * Looks up the company and division from ids. The division lookup needs the company id as well
     * as the division id.
     */
    public EndPoint( EndPointTemplate template, String companyId, String divisionId ) {
        this(template);
        _company = Company.fetchByPk(companyId);
        _division = Division.fetchByPk(companyId, divisionId);
    }

    public EndPoint( EndPointTemplate template, String companyId, String divisionId, String member ) {
        this(template);
        _company = Company.fetchByPk(companyId);
        _division = Division.fetchByPk(companyId, divisionId);
        _member = member;
    }
    
    public EndPoint( EndPointTemplate template, Company company ) {
        this(template);
        _company = company;
    }

    /**
     * The company is taken from the division itself, so the two levels cannot name different
     * companies.
     */
    public EndPoint( EndPointTemplate template, Division division ) {
        this(template);
        _company = division.company.get();
        _division = division;
    }

    public EndPoint( EndPointTemplate template, Division division, String member ) {
        this(template);
        _company = division.company.get();
        _division = division;
        _member = member;
    }

    public Database getDatabase() {
        return _template.getDatabase();
    }    
    
    /**
     * An unset company yields "" rather than null, so a database-level endpoint prints as "DB::"
     * and still gets a companyId event parameter.
     */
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
     * A set company narrows the result to that one company; otherwise every company of the
     * template's database is returned.
     */
    public List<Company> getCompanies() {
        List<Company> companies = ListX.create();
        if (getCompany()!=null) {
            companies.add(getCompany());
        } else {
            for (Company company : getDatabase().companies) {
                companies.add(company);
            }
        }
        return companies;
    }

    /**
     * With no division set, this collects the divisions of each company from getCompanies. A
     * company-level endpoint yields that company's divisions, and a database-level one yields all
     * divisions in the database.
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

    public String getDatabaseId() {
        return getDatabase().id.get();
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

    public String getMember() {
        return _member;
    }
    
    @Override
    public String toString() {
        // The member becomes a fourth segment only when present, for example "DB:C1:D1:M1" versus
        // "DB:C1:D1".
        if (getMember()!=null) {
            return getDatabaseId() + ":" + getCompanyId() + ":" + getDivisionId() + ":" + getMember();            
        } else {
            return getDatabaseId() + ":" + getCompanyId() + ":" + getDivisionId();
        }
    }
    
    /**
     * Parameter names are prefix plus property, so prefix "to" gives "todatabaseId". Company and
     * division ids are never null here, so they are always written; the member is written only
     * when set.
     */
    void addPropertiesToEvent(EsbEvent event, String prefix) {
        addPropertyToEvent(event, prefix, "databaseId", getDatabaseId() );
        addPropertyToEvent(event, prefix, "companyId", getCompanyId() );
        addPropertyToEvent(event, prefix, "divisionId", getDivisionId() );
        addPropertyToEvent(event, prefix, "member", getMember() );
    }
    
    void addPropertyToEvent(EsbEvent event, String prefix, String propName, Object value) {
        if (value!=null)
            event.addRuntimeParameter(prefix+propName, value);
    }

    /**
     * Both sides pass the same four values in the same order (database, company, division, member)
     * to ObjectX.compareTo.
     */
    @Override
    public int compareTo(EndPoint ep) {
        return ObjectX.compareTo( 
                new Object[] { getDatabaseId(), getCompanyId(), getDivisionId(), getMember() }, 
                new Object[] { ep.getDatabaseId(), ep.getCompanyId(), ep.getDivisionId(), ep.getMember() } );
    }

    /**
     * Uses the same four values that equals checks, so equal endpoints hash alike. The template's
     * table plays no part, so endpoints with the same ids on different tables are equal.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        String dbId = getDatabaseId();
        String cId = getCompanyId();
        String dId = getDivisionId();
        result = prime * result + ((cId == null) ? 0 : cId.hashCode());
        result = prime * result + ((dbId == null) ? 0 : dbId.hashCode());
        result = prime * result + ((dId == null) ? 0 : dId.hashCode());
        result = prime * result + ((_member == null) ? 0 : _member.hashCode());
        return result;
    }
    
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        EndPoint other = (EndPoint) obj;
        String dbId = getDatabaseId();
        String cId = getCompanyId();
        String dId = getDivisionId();
        String dbIdo = other.getDatabaseId();
        String cIdo = other.getCompanyId();
        String dIdo = other.getDivisionId();
        // The company and division getters return "" instead of null, so in practice only the
        // database id can reach these null branches.
        if (cId == null) {
            if (cIdo != null)
                return false;
        } else if (!cId.equals(cIdo))
            return false;
        if (dbId == null) {
            if (dbIdo != null)
                return false;
        } else if (!dbId.equals(dbIdo))
            return false;
        if (dId == null) {
            if (dIdo != null)
                return false;
        } else if (!dId.equals(dIdo))
            return false;
        if (_member == null) {
            if (other._member != null)
                return false;
        } else if (!_member.equals(other._member))
            return false;
        return true;
    }

    public Table getTable() {
        return _template.getTable();
    }
}
