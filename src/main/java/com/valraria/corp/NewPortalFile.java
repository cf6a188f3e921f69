/*
 * Maps one row of table ESPDIRL, whose columns carry the prefix IE, to a bean holding a
 * 32-character key, short text fields, a size, a creation time and owner ids. The constructor
 * binds each instance to the property container, and the static $ fields look up property metadata
 * once, when the class loads. The static fetch, select, insert, update and delete helpers each get
 * a VirtualManagerDAO from DependencyInjector and pass it a CDLEntity, so every database call
 * needs that entity. fetch and selectAll both build on select.
 */
package com.valraria.corp;

import com.valraria.core.virtualmanager.VirtualManagerDAO;
import com.valraria.corp.beanprops.LazyUid32Property;
import com.valraria.corp.beanprops.NotNull;
import com.valraria.corp.cdl.CDLEntity;

import java.util.List;

import net.java.dev.properties.Property;
import net.java.dev.properties.annotations.Column;
import net.java.dev.properties.annotations.Table;
import net.java.dev.properties.annotations.VirtualProperty;
import net.java.dev.properties.container.BeanContainer;
import net.java.dev.properties.container.BeanContext;
import net.java.dev.properties.container.IPropertyContext;
import net.java.dev.properties.jdbc.Query;
import net.model3.chrono.DateTime;
import net.model3.guice.DependencyInjector;

@Table( name = "ESPDIRL", prefix = "IE", useDirtyChecking = false)
public class NewPortalFile
    {
    /**
     * This is the only key column. It is held in a LazyUid32Property rather than a plain field, so
     * getUid and setUid go through that property's get and set.
     */
    @Column(suffix="UID", key=true, length=32 )
    final @NotNull Property<String> uid = new LazyUid32Property();
    /**
     * This field and the others marked VirtualProperty are plain fields, not Property objects.
     * Their getters and setters read and assign them directly.
     */
    @VirtualProperty
    @Column(suffix="TYPE", length=1 )
    @NotNull String type = "";
    @VirtualProperty
    @Column(suffix="NAME", length=1000)
    @NotNull String name = "";
    @VirtualProperty
    @Column(suffix="SIZE")
    @NotNull Long size = 0L;
    /**
     * This column allows up to 28000 characters, far more than any other column here.
     */
    @VirtualProperty
    @Column(suffix="MD", length=28000)
    @NotNull String metadata = "";
    /**
     * parentUid carries no VirtualProperty mark, unlike its neighbours; its column is 32 long, as
     * uid is.
     */
    @Column(suffix="PARENT", length=32)
    @NotNull String parentUid = "";
    /**
     * This field starts as null, so getCreated returns null on a fresh instance until setCreated
     * is called.
     */
    @VirtualProperty
    @Column(suffix="CREATED")
    @NotNull DateTime created = null;
    @VirtualProperty
    @Column(suffix="OWNUSR", length=10)
    @NotNull String owningUserId = "";
    /**
     * Unlike owningUserId, this owner id and the two below carry no NotNull mark. Their columns
     * are 4 long, against 10 for the user id.
     */
    @VirtualProperty
    @Column(suffix="OWNCOMP", length=4)
    String owningCompanyId = "";
    @VirtualProperty
    @Column(suffix="OWNDIV", length=4)
    String owningDivisionId = "";
    @VirtualProperty
    @Column(suffix="OWNLOS", length=4)
    String owningLocationId = "";
    
    /**
     * Binding runs on every construction, including the Meta instance built during static
     * initialisation.
     */
    public NewPortalFile()
        {
        BeanContainer.bind( this );
        }

    
    
    /**
     * Static fields initialise in textual order, so this context is ready before the $ lookups
     * below and before Meta is constructed.
     */
    public static final BeanContext $BeanContext = BeanContainer.get().getContext(NewPortalFile.class);
    public static final IPropertyContext $uid = $BeanContext.getProperty("uid");
    public static final IPropertyContext $type = $BeanContext.getProperty("type");
    public static final IPropertyContext $name = $BeanContext.getProperty("name");
    public static final IPropertyContext $size = $BeanContext.getProperty("size");
    public static final IPropertyContext $metadata = $BeanContext.getProperty("metadata");
    public static final IPropertyContext $created = $BeanContext.getProperty("created");
    public static final IPropertyContext $owningUserId = $BeanContext.getProperty("owningUserId");
    public static final IPropertyContext $owningCompanyId = $BeanContext.getProperty("owningCompanyId");
    public static final IPropertyContext $owningDivisionId = $BeanContext.getProperty("owningDivisionId");
    public static final IPropertyContext $owningLocationId = $BeanContext.getProperty("owningLocationId");
    
    public String getUid(){ return uid.get(); }
    public void setUid(String uid){ this.uid.set(uid); }
    
    public String getType(){ return type; }
    public void setType(String type){ this.type = type; }
    
    public String getName(){ return name; }
    public void setName(String name){ this.name = name; }
    
    public Long getSize(){ return size; }
    public void setSize(Long size){ this.size = size; }
    public String getMetadata() {return metadata;}
    public void setMetadata(String s) {this.metadata = s;}
    public String getParentUid() {
        return parentUid;
    }
    public void setParentUid(String parentUid) {
        this.parentUid = parentUid;
    }
    
    public DateTime getCreated(){ return created; }
    public void setCreated(DateTime created){ this.created = created; }
    
    public String getOwningUserId(){ return owningUserId; }
    public void setOwningUserId(String owningUserId){ this.owningUserId = owningUserId; }
    
    public String getOwningCompanyId(){ return owningCompanyId; }
    public void setOwningCompanyId(String owningCompanyId){ this.owningCompanyId = owningCompanyId; }
    
    public String getOwningDivisionId(){ return owningDivisionId; }
    public void setOwningDivisionId(String owningDivisionId){ this.owningDivisionId = owningDivisionId; }
    
    public String getOwningLocationId(){ return owningLocationId; }
    public void setOwningLocationId(String owningLocationId){ this.owningLocationId = owningLocationId; }
    
    /**
     * The key values in pk are forwarded unchanged, with this class as the target type.
     */
    public static NewPortalFile fetchByPk(CDLEntity cdlEntity, Object... pk){ return DependencyInjector.getInstance(VirtualManagerDAO.class).fetchByPk(cdlEntity,NewPortalFile.class, pk); }
    /**
     * whereClause and args are passed straight to the DAO, which builds the query in the context
     * of cdlEntity.
     */
    public static Query<NewPortalFile> select(CDLEntity cdlEntity, String whereClause, Object... args){ return DependencyInjector.getInstance(VirtualManagerDAO.class).select(cdlEntity,NewPortalFile.class, whereClause, args); }
    /**
     * Calls select with an empty where clause and no arguments, then returns getResults of that
     * query.
     */
    public static List<NewPortalFile> selectAll(CDLEntity cdlEntity) {return select(cdlEntity,"").getResults();}
    /**
     * Builds the same query as select and returns its getResult.
     */
    public static NewPortalFile fetch(CDLEntity cdlEntity, String whereClause, Object... args) {return select(cdlEntity,whereClause, args).getResult();};
    
    /**
     * Created after all the $ fields above, so its constructor can bind against an initialised
     * context.
     */
    public static final NewPortalFile Meta = new NewPortalFile();

    /**
     * Insert, update and delete each hand the whole bean to the injected DAO together with
     * cdlEntity. No key or field checks are made here.
     */
    public static void insert(CDLEntity cdlEntity, NewPortalFile newPortalFile) { DependencyInjector.getInstance(VirtualManagerDAO.class).insert(cdlEntity,newPortalFile);}
    public static void update(CDLEntity cdlEntity, NewPortalFile newPortalFile) { DependencyInjector.getInstance(VirtualManagerDAO.class).update(cdlEntity,newPortalFile);}
    public static void delete(CDLEntity cdlEntity, NewPortalFile newPortalFile) { DependencyInjector.getInstance(VirtualManagerDAO.class).delete(cdlEntity,newPortalFile);}

    }
