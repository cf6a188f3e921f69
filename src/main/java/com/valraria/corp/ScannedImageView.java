/*
 * Records a row linking a scanned image to the id of the user current at construction and to the
 * company and division codes taken from the image's batch location, stamped with a creation date
 * and time. The image, date and time together form the key, so one image can have many rows that
 * differ only in timestamp. The constructor that takes an image fills every column from that image
 * and the injected user context, while the no-argument one leaves image and user for setters or
 * the persistence layer. Lookups go by the full three-part key or by query conditions.
 */
package com.valraria.corp;

import com.valraria.corp.beanprops.NotNull;
import com.valraria.corp.cdl.CDLEntity;
import com.valraria.scanning.dao.ScanningDao;
import com.valraria.util.UserContext;

import java.sql.Date;
import java.sql.Time;
import java.util.List;

import net.java.dev.properties.Property;
import net.java.dev.properties.annotations.Column;
import net.java.dev.properties.annotations.Table;
import net.java.dev.properties.container.BeanContainer;
import net.java.dev.properties.container.BeanContext;
import net.java.dev.properties.container.IPropertyContext;
import net.java.dev.properties.container.ObservableProperty;
import net.java.dev.properties.jdbc.CurrentSession;
import net.java.dev.properties.jdbc.Query;
import net.model3.collections.ListX;
import net.model3.guice.DependencyInjector;

@Table(name = "ESPAUD", prefix = "EX")
public class ScannedImageView extends BaseBusinessBean<ScannedImageView> implements HasCDLEntity
{
	private static final long serialVersionUID = 9109283602179878741L;
	
	@Column(suffix = "CMP", length = 4)
	@NotNull
	public final Property<String> companyCode = ObservableProperty.create("");

	@Column(suffix = "DIV", length = 4)
	@NotNull
	public final Property<String> divisionCode = ObservableProperty.create("");

	@Column(suffix = "DID", key = true)
	@NotNull
	public final Property<ScannedImage> image = ObservableProperty.create();

	@Column(suffix = "USRE", length = 10)
	@NotNull
	public final Property<String> creationUser = ObservableProperty.create();

	@Column(suffix = "DATE", key = true)
	@NotNull
	public final Property<Date> creationDate = new ObservableProperty<>(new Date(System.currentTimeMillis()));

	@Column(suffix = "TIME", key = true)
	@NotNull
	public final Property<Time> creationTime = new ObservableProperty<>(new Time(System.currentTimeMillis()));
	
	public ScannedImageView()
	{
		BeanContainer.bind(this);
	}
	
	public ScannedImageView(final ScannedImage image)
	{
		BeanContainer.bind(this);
		this.image.set(image);
		
		// The image must have a batch whose location has a division with a company, or a
		// NullPointerException follows; the division and company ids become the two codes.
		this.divisionCode.set(image.batch.get().location.get().division.get().id.get());
		this.companyCode.set(image.batch.get().location.get().division.get().company.get().id.get());
		
		// The user id comes from the injected user context's authenticator at the moment of
		// construction.
		this.creationUser.set(
			DependencyInjector.getInstance(UserContext.class).
				getAuthenticator().getUserId());
	}
	
	@Override
	public CDLEntity getCDLEntity() 
	{
		// Delegates through the image to its batch, so both must be set.
		return image.get().getCDLEntity();
	}
	
	/**
	 * Property metadata looked up by name; each name must match a property the bean exposes,
	 * including visualId, which is not declared in this class.
	 */
	public static final BeanContext $BeanContext = BeanContainer.get().getContext(ScannedImageView.class);
    public static final IPropertyContext $visualId = $BeanContext.getProperty("visualId");
    public static final IPropertyContext $companyCode = $BeanContext.getProperty("companyCode");
    public static final IPropertyContext $divisionCode = $BeanContext.getProperty("divisionCode");
    public static final IPropertyContext $image = $BeanContext.getProperty("image");
    public static final IPropertyContext $creationUser = $BeanContext.getProperty("creationUser");
    public static final IPropertyContext $creationDate = $BeanContext.getProperty("creationDate");
    public static final IPropertyContext $creationTime = $BeanContext.getProperty("creationTime");

    public String getCompanyCode()
    {
        return companyCode.get();
    }

    public void setCompanyCode(String companyCode)
    {
        this.companyCode.set(companyCode);
    }

    public String getDivisionCode()
    {
        return divisionCode.get();
    }

    public void setDivisionCode(String divisionCode)
    {
        this.divisionCode.set(divisionCode);
    }

    public ScannedImage getImage()
    {
        return image.get();
    }

    public void setImage(ScannedImage image)
    {
        this.image.set(image);
    }

    public String getCreationUser()
    {
        return creationUser.get();
    }

    public void setCreationUser(String creationUser)
    {
        this.creationUser.set(creationUser);
    }

    public Date getCreationDate()
    {
        return creationDate.get();
    }

    public void setCreationDate(Date creationDate)
    {
        this.creationDate.set(creationDate);
    }

    public Time getCreationTime()
    {
        return creationTime.get();
    }

    public void setCreationTime(Time creationTime)
    {
        this.creationTime.set(creationTime);
    }

    /**
     * Shared instance built once at class initialisation through the no-argument constructor.
     */
    public static final ScannedImageView Meta = new ScannedImageView();

    public static ScannedImageView fetchByPk(Long id, Date creationDate, Time creationTime)
    {
        // All three key parts are required, matching the key columns image, creationDate and
        // creationTime.
        return CurrentSession.get().fetchByPK(ScannedImageView.class, id, creationDate, creationTime);
    }

    public static Query<ScannedImageView>  select(String condition, Object... args)
    {
        return CurrentSession.get().select(ScannedImageView.class, condition, args);
    }

    public static List<ScannedImageView>  selectAll()
    {
        // Goes through the injected ScanningDao rather than the current session used by select and
        // fetchByPk.
        return DependencyInjector.getInstance(ScanningDao.class).selectAll(ScannedImageView.class);
    }

    public static ScannedImageView fetch(String condition, Object... args)
    {
        // Runs the select and hands its result to ListX.getFirst to take the first row.
        return ListX.getFirst(select(condition, args));
    }
}
