/*
 * Writes String values encrypted with passphrase-based crypto and Base64 text, and decrypts them
 * on read. canHandleType always returns false, so this handler never claims a type by its own
 * check. A value that cannot be decrypted is logged and loaded as an empty string instead of
 * failing the read.
 */
package com.valraria.corp.orm;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import net.java.dev.properties.WProperty;
import net.java.dev.properties.jdbc.handlers.SingleColumnHandler;
import net.model3.logging.Log;
import net.model3.logging.LogHelper;
import net.model3.util.PassphraseCrypto;

public class EncryptedStringHandler extends SingleColumnHandler<String>
{
    private static final Log logger = LogHelper.getLog();
    
    /**
     * One crypto instance does both directions, so only values written with the same passphrase
     * can be read back.
     */
    private PassphraseCrypto _crypto = new PassphraseCrypto("CHANGE_ME_PASSPHRASE", PassphraseCrypto.ENCODER_BASE64);
    
    @Override
    public Integer getSqlTypeAsInteger()
    {
        return Types.VARCHAR;
    }
    
    @Override
    public void mapColumnValueToPreparedStatement(String value, PreparedStatement ps, int offset) throws SQLException
    {
        ps.setString(offset, _crypto.encryptToString(value));
    }

    public boolean canHandleType(Class<?> type)
    {
        return false;
    }

    public void loadProperty(WProperty<String> p, ResultSet rs, int offset) throws SQLException
    {
        String encrypted = rs.getString(offset);
        // Starts as the empty string, so a failed decryption leaves the property set to "" rather
        // than throwing.
        String clearText = "";
        try
        {
            clearText = _crypto.decryptToString(encrypted);
        }
        catch (Exception e)
        {
            logger.error("unable to decrypt '{}'", encrypted, e);
        }
        p.set(clearText);
    }
}
