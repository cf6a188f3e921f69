/*
 * Configuration of data queue formats and synchronizations, read from XML with XStream. The
 * injected constructor loads esb-config.xml from the configuration directory when it exists, else
 * the bundled default, and always writes that default out as a sample. Two lazy, transient maps
 * index the loaded lists, and every synchronization's init runs after each XML load.
 */
package com.valraria.esb;

import com.valraria.corp.beanprops.LazyMapProperty;
import com.valraria.esb.dataqueue.DataQueueFormat;
import com.valraria.esb.synch.Synchronization;
import com.valraria.esb.synch.routing.SynchPer;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;
import com.thoughtworks.xstream.converters.basic.AbstractSingleValueConverter;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Map;

import net.java.dev.properties.container.BeanContainer;
import net.model3.collections.ListX;
import net.model3.guice.bootstrap.ConfigurationDirectory;
import net.model3.io.IOHelper;
import net.model3.lang.ClassX;
import net.model3.newfile.File;
import net.model3.xstream.XmlSerializableConfig;

@Singleton
@XStreamAlias("esb-configuration")
public class EsbConfiguration extends XmlSerializableConfig {

  /**
   * Implicit, so each dataQueueFormat element appears directly under the root with no wrapping
   * list element.
   */
  @XStreamImplicit(itemFieldName = "dataQueueFormat")
  private List<DataQueueFormat> _dataQueueFormats = ListX.create();  

  @XStreamImplicit(itemFieldName = "synchronization")
  private List<Synchronization> _synchronizations = ListX.create();
  
  /**
   * Groups synchronizations by getId(), keeping several per id; for ids A, A, B it builds A to
   * [first, second] and B to [third]. Transient so XStream does not write it.
   */
  public final transient LazyMapProperty<String,List<Synchronization>> synchronizationsByFormatId = new LazyMapProperty<String,List<Synchronization>>() {
    @Override
    public void init(Map<String,List<Synchronization>> map) {
      for (Synchronization synch : _synchronizations) {
        List<Synchronization> synchList = map.get(synch.getId());
        if (synchList == null) {
          synchList = ListX.create();
          map.put(synch.getId(),synchList);
        }
        synchList.add(synch);
      }
    }
  };

  public final transient LazyMapProperty<String,DataQueueFormat> dataQueueFormatsByFormatId = new LazyMapProperty<String,DataQueueFormat>() {
    @Override
    public void init(Map<String,DataQueueFormat> map) {
      // If two formats share an id, the later one replaces the earlier.
      for (DataQueueFormat dataQueueFormat : _dataQueueFormats) {
        map.put(dataQueueFormat.getId(),dataQueueFormat);
      }
    }
  };

  /**
   * The default resource is read even when esb-config.xml exists, because its text is also written
   * as the sample.
   */
  @Inject
  public EsbConfiguration(ConfigurationDirectory configDir) {
    BeanContainer.bind(this);
    
    InputStream fin = ClassX.getResourceAsStream("esb-config-default.xml");
    String configTxt = IOHelper.readFully(new InputStreamReader(fin));
    
    File file = new File(configDir.get(),"esb-config.xml");
    File sampleFile = new File(configDir.get(),"esb-config.xml.sample");
    
    if (file.exists()) {
      load(file);
    } else {
      loadFromXml(configTxt);
    }
    // always write the sample file
    sampleFile.write(configTxt);
  }

  /**
   * Binds properties but loads nothing, so the lists start empty.
   */
  public EsbConfiguration() {
    BeanContainer.bind(this);
  }

  /**
   * Returns the live list, so changes through it alter the configuration.
   */
  public List<Synchronization> getSynchronizations() {
    return _synchronizations;
  }

  /**
   * Returns a new list holding every synchronization, whatever the argument.
   */
  public List<Synchronization> getSyncronizations(String dataQueueName) {
    List<Synchronization> matchingSynchronizations = ListX.create();
    for (Synchronization synch : _synchronizations) {
      matchingSynchronizations.add(synch);
    }
    return matchingSynchronizations;
  }
  
  public void addRecordSynch(Synchronization synch) {
    _synchronizations.add(synch);
  }

  public List<DataQueueFormat> getDataQueueFormats() {
    return _dataQueueFormats;
  }
  
  public DataQueueFormat addDataQueueFormat(String formatId) {
    DataQueueFormat dataQueueFormat = new DataQueueFormat(formatId);
    _dataQueueFormats.add(dataQueueFormat);
    return dataQueueFormat;
  }
  
  /**
   * Adds a converter that reads SynchPer values by enum constant name; an unknown name makes
   * valueOf throw IllegalArgumentException.
   */
  public XStream createXStreamer() {
    XStream xstream = new XStream();
    xstream.processAnnotations(this.getClass());
    xstream.registerConverter(new AbstractSingleValueConverter() {

        public boolean canConvert(Class type) {
          return type.equals(SynchPer.class);
        }

        public Object fromString(String value) {
          return SynchPer.valueOf(value);
        }

        public String toString(Object obj) {
          return obj.toString();
        }});
    return xstream;
  }
  
  /**
   * init runs only after super has filled the lists from the XML.
   */
  @Override
  protected void loadFromXmlImpl(String xmlString, String url) {
    super.loadFromXmlImpl(xmlString, url);
    for (Synchronization synch : _synchronizations) {
      synch.init();
    }
  }
}
