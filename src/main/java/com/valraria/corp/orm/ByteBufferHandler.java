/*
 * Persists a ByteBuffer as Base64 text in a VARCHAR column: writes encode the buffer's bytes, and
 * reads decode the column text into a new ByteBuffer.
 */
package com.valraria.corp.orm;

import com.valraria.util.ByteBuffer;
import com.thoughtworks.xstream.core.util.Base64Encoder;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import net.java.dev.properties.WProperty;
import net.java.dev.properties.jdbc.handlers.SingleColumnHandler;

public class ByteBufferHandler extends SingleColumnHandler<ByteBuffer>
{
    /**
     * One encoder instance serves both directions for this handler.
     */
    private Base64Encoder _encoder = new Base64Encoder();
    
    @Override
    public Integer getSqlTypeAsInteger()
    {
        return Types.VARCHAR;
    }
    
    @Override
    public void mapColumnValueToPreparedStatement(ByteBuffer value, PreparedStatement ps, int offset) throws SQLException
    {
        String encoded = _encoder.encode(value.getBuffer());
        ps.setString(offset, encoded);
    }

    public boolean canHandleType(Class<?> type)
    {
        return ByteBuffer.class.equals(type);
    }

    public void loadProperty(WProperty<ByteBuffer> p, ResultSet rs, int offset) throws SQLException
    {
        String base64 = rs.getString(offset);
        p.set(new ByteBuffer(_encoder.decode(base64)));
    }

}
