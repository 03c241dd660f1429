/*
 * Loads a binary table file into the repository given to setLayer. loadFile checks a fixed header,
 * then reads each table as a named GISDataFeatureCollection of typed fields and adds it to that
 * repository with ShapeType.Point. The private helpers read every multi-byte number little-endian.
 * Strings are length-prefixed, either as 2-byte characters or as single CP1252 bytes, as chosen by
 * a header flag. setLayer must be called before loadFile, which returns false instead of throwing
 * on a bad header, an unknown field type, an empty field title or an I/O error, and tables added
 * before a failure stay in the repository.
 */
package gis.table;

import android.content.Context;

import app.files.FileUtils;

import com.bratania.cubedata.gis.datastruct.FeatureSetRepository;
import com.bratania.cubedata.gis.datastruct.FieldType;
import com.bratania.cubedata.gis.datastruct.GISDataFeature;
import com.bratania.cubedata.gis.datastruct.GISDataFeatureCollection;
import com.bratania.cubedata.gis.datastruct.ShapeType;
import com.bratania.cubedata.gis.datastruct.ValueType;

import text.StringFormat;
import values.LabeledText;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Each loadFile call reads one file; an instance keeps the target repository and a scratch text
 * buffer across calls.
 */
public class GisTableLoader
{
    // -----------------------------------
    // Members
    // -----------------------------------

    private final Context context;
    private final String folderPath;
    /**
     * Target for every table that loadFile reads; it is null until setLayer is called, and
     * loadFile returns false while it is null.
     */
    private FeatureSetRepository layer;
    /**
     * Scratch buffer reused by readString; it is cleared at the start of each call, and each call
     * returns its own String built from it.
     */
    private final StringBuilder text;

    // -----------------------------------
    // Constructors
    // -----------------------------------

    public GisTableLoader(Context context, String folderPath)
    {
        this.context = context;
        this.folderPath = folderPath;
        this.layer = null;
        this.text = new StringBuilder();
    }

    // -----------------------------------
    // Private methods
    // -----------------------------------


    private static FieldType mapFieldType(int codigo)
    {
        // Maps the per-field code stored in the file to a FieldType; codes 0, 1, 2 and 10 to 14
        // have their own mapping, and any other code, such as 5 or -1, falls back to Generic.
        switch (codigo) {
            case 0:  return FieldType.Generic;
            case 1:  return FieldType.EntityName;
            case 2:  return FieldType.EntityCode;
            case 10: return FieldType.Photo1;
            case 11: return FieldType.Photo2;
            case 12: return FieldType.Photo3;
            case 13: return FieldType.Photo4;
            case 14: return FieldType.Photo5;
            default: return FieldType.Generic;
        }
    }

    private int readUnsignedByte(DataInputStream in) throws IOException
    {
        // readByte returns a signed value, so masking with 0xFF gives 0..255 for the header checks
        // in loadFile.
        return (int)in.readByte() & 0XFF;
    }

    private double readDouble(DataInputStream in) throws IOException
    {
        // Reads eight bytes as a little-endian IEEE 754 double, unlike DataInputStream.readDouble,
        // which is big-endian.
        byte[] buffer = new byte[8];
        in.read(buffer);
        ByteBuffer bb = ByteBuffer.wrap(buffer); // big-endian by default
        bb.order(ByteOrder.LITTLE_ENDIAN);
        return bb.getDouble();
    }

    private int readInt(DataInputStream in) throws IOException
    {
        // Reads four bytes as a signed little-endian int; for example, bytes 02 00 00 00 give 2
        // and FF FF FF FF give -1.
        byte[] buffer = new byte[4];
        in.read(buffer);
        ByteBuffer bb = ByteBuffer.wrap(buffer); // big-endian by default
        bb.order(ByteOrder.LITTLE_ENDIAN);
        return bb.getInt();
    }

    private String readString(DataInputStream in, boolean unicode) throws IOException
    {
        // Clears the shared buffer so that text from a previous call is not prepended.
        text.setLength(0);
        // A string is stored as a 4-byte character count followed by that many 2-byte units or
        // single bytes.
        int len = readInt(in);
        // Computed as a long so that doubling a large len cannot overflow int; for example, len 3
        // in 2-byte mode needs 6 bytes.
        long byteCount = unicode ? (long)len * 2 : (long)len;
        // Rejects negative lengths and lengths larger than what available() reports, before any
        // array is sized from len.
        if( len < 0 || byteCount > in.available() )
            throw new IOException("Invalid string length: " + len);
        if( unicode )
        {
            // Each 2-byte little-endian unit becomes one char, with no surrogate or byte-order
            // handling; bytes 41 00 give 'A'.
            while( len > 0 )
            {
                // Cargar de 2 bytes
                int sh = readUnsignedShort(in);
                char ch = (char)sh;
                text.append( ch );
                --len;
            }
        }
        else
        {
            // Single-byte mode decodes the whole run as Windows code page 1252; a length of zero
            // reads nothing and yields an empty string.
            byte[] buffer = new byte[len];
            int r = in.read(buffer);
            if( r > 0 )
            {
                String t = new String( buffer, "CP1252" );
                text.append( t );
            }
        }
        return text.toString();
    }

    private int readUnsignedShort(DataInputStream in) throws IOException
    {
        // Reads two bytes as an unsigned little-endian value; the 0xFFFF mask turns the signed
        // short into 0..65535, so bytes 3E 03 give 830 and FF FF give 65535.
        byte[] buffer = new byte[2];
        in.read(buffer);
        ByteBuffer bb = ByteBuffer.wrap(buffer); // big-endian by default
        bb.order(ByteOrder.LITTLE_ENDIAN);
        return (int)bb.getShort() & 0XFFFF;
    }

    // -----------------------------------
    // Public methods
    // -----------------------------------

    public boolean loadFile(String path)
    {
        // setLayer must have been called first; otherwise no file is opened.
        if( layer ==null ) return false;
        if( path.isEmpty() ) return false;
        DataInputStream dataStream = null;
        FileInputStream fileStream = null;
        try
        {
            File file = new File(path);
            fileStream = new FileInputStream(file);
            dataStream = new DataInputStream(fileStream);

            boolean result = true;

            // Leer el identificador del archivo
            result = ( readUnsignedByte(dataStream)==':'); // File identifier
            if( !result ) return false;

            int firstFlag = readUnsignedByte(dataStream);
            int secondFlag = readUnsignedByte(dataStream);
            // Flags 0 then 1 select 2-byte characters for every string read afterwards; any other
            // pair means single-byte CP1252 strings.
            boolean bigEndian = (firstFlag==0 && secondFlag==1); // Cadenas de 2 bytes por caracter
            // Next come a 2-byte zero, the text "FCP", the number 830, the table count and another
            // 2-byte zero; each check runs only if the previous one passed.
            result = readUnsignedShort(dataStream)==00;

            String abbr = "";
            if( result )
            {
                abbr = readString(dataStream, bigEndian);
                // The comparison is case-sensitive, so "fcp" fails.
                result = abbr.equals("FCP");
            }
            if( result )
            {
                result = readUnsignedShort(dataStream)==830; // Must be 830
            }

            // Cargar los datos de fichero
            int numeroTablas = 0;
            if( result )
            {
                // The count is unsigned, so up to 65535 tables; a count of 0 returns true with
                // nothing added.
                numeroTablas = readUnsignedShort(dataStream);
                result = readUnsignedShort(dataStream)==00;
            }
            if( result )
            {
                // Stops at the first table whose fields fail, leaving earlier tables in the
                // repository.
                for(int indice=0; result && indice<numeroTablas; ++indice)
                {
                    String nombre = readString(dataStream, bigEndian).trim(); // Table name
                    // Blank or whitespace-only names get a 1-based default, so the first table
                    // becomes "C1" and the third becomes "C3".
                    if( nombre.isEmpty() ) nombre = "C" + String.valueOf(indice+1);

                    GISDataFeatureCollection table = new GISDataFeatureCollection();
                    table.setName( nombre );
                    // The description is built by StringFormat.format from folderPath and the bare
                    // file name, not the full path.
                    table.setDescription( StringFormat.format(folderPath,file.getName()));

                    // Signed count of field records; zero or a negative count gives a table with
                    // no fields, which is still added.
                    int numeroLetreros = readInt(dataStream);
                    for(int letrero=0; result && letrero<numeroLetreros; ++letrero)
                    {
                        String descripcion = readString(dataStream, bigEndian); // Título del letrero
                        // Every field must have a non-empty title; an empty title fails the table
                        // and the whole load.
                        result = !descripcion.isEmpty();
                        if( !result ) break;

                        // Cargar la descripcion del letrero según el tipo
                        int nTipo = readInt(dataStream); // Tipo de letrero
                        GISDataFeature field = null;
                        // Types 0 to 5 are handled; any other value leaves field null, which the
                        // check after the switch turns into a failure.
                        switch (nTipo)
                        {
                            case 0://Caracteres
                            {
                                int nCodigo= readInt(dataStream);
                                readInt(dataStream);
                                int nEditable = readInt(dataStream);
                                readInt(dataStream);
                                String value =  readString(dataStream, bigEndian); // El valor
                                readInt(dataStream);
                                readInt(dataStream);
                                readInt(dataStream);
                                readInt(dataStream);

                                FieldType fieldType = mapFieldType( nCodigo );
                                field = new GISDataFeature();
                                field.setName(descripcion);
                                // Text fields get width 254 and no decimals.
                                field.setType(ValueType.String, fieldType, 254, 0);
                                field.setEditable(nEditable!=0);
                                field.setText(value);
                                break;
                            }
                            case 1: // Lógicos
                            {
                                int nCodigo= readInt(dataStream);
                                readInt(dataStream);
                                int nEditable = readInt(dataStream);
                                readInt(dataStream);
                                int nValor = readInt(dataStream); // El valor
                                readInt(dataStream);
                                readInt(dataStream);
                                readInt(dataStream);

                                FieldType fieldType = mapFieldType( nCodigo );
                                field = new GISDataFeature();
                                field.setName(descripcion);
                                field.setType(ValueType.Logic, fieldType, 8, 0);
                                field.setEditable(nEditable!=0);
                                // Only a stored 1 counts as true; 0, 2 or -1 all become "0".
                                if( nValor!=1 )
                                    field.setText("0");
                                else
                                    field.setText("1");
                                break;
                            }
                            case 2: //Integer
                            {
                                int nCodigo= readInt(dataStream);
                                readInt(dataStream);
                                int nEditable = readInt(dataStream);
                                readInt(dataStream);
                                int nValor = readInt(dataStream); // El valor
                                readInt(dataStream);
                                readInt(dataStream);
                                readInt(dataStream);
                                readInt(dataStream);
                                readInt(dataStream);

                                FieldType fieldType = mapFieldType( nCodigo );
                                field = new GISDataFeature();
                                field.setName(descripcion);
                                field.setType(ValueType.Integer, fieldType, 20, 0);
                                field.setEditable(nEditable!=0);
                                // Integer.MAX_VALUE marks an empty value, so it becomes "" rather
                                // than "2147483647".
                                if( nValor==Integer.MAX_VALUE )
                                    field.setText("");
                                else
                                    field.setText( String.valueOf(nValor) );
                                break;
                            }
                            case 4: //ComboBox/CheckList
                            {
                                int nCodigo= readInt(dataStream);
                                readInt(dataStream);
                                int nEditable = readInt(dataStream);
                                readInt(dataStream);
                                String value =  readString(dataStream, bigEndian); // El valor
                                readInt(dataStream);
                                readInt(dataStream);
                                readInt(dataStream);
                                readInt(dataStream);
                                int nNumLin=readInt(dataStream);
                                // Each list entry needs at least its 4-byte length, so a count
                                // whose 4 bytes per entry exceed available() is rejected before
                                // the list is allocated; the long product avoids overflow for very
                                // large counts.
                                if( nNumLin < 0 || (long)nNumLin * 4 > dataStream.available() )
                                    throw new IOException("Invalid list size: " + nNumLin);
                                ArrayList<String> list = new ArrayList<>(nNumLin);
                                for(int nLin=0; nLin<nNumLin; nLin++)
                                {
                                    String drop = readString(dataStream, bigEndian);
                                    list.add(drop);
                                }

                                FieldType fieldType = mapFieldType( nCodigo );
                                field = new GISDataFeature();
                                field.setName(descripcion);
                                field.setType(ValueType.String, fieldType, 254, 0);
                                field.setEditable(nEditable!=0);
                                field.setText(value);
                                // Each option uses the same string for its text and value, and
                                // options are added in file order.
                                for(String drop : list)
                                {
                                    LabeledText entry = new LabeledText();
                                    entry.setText(drop);
                                    entry.setValue(drop);
                                    field.getEntries().addEntry(entry, false);
                                }
                                break;
                            }
                            case 3: //Double
                            {
                                int nCodigo= readInt(dataStream);
                                readInt(dataStream);
                                int nEditable = readInt(dataStream);
                                readInt(dataStream);
                                // The record interleaves three doubles with ints; only the first
                                // double and the final int, used as the decimal count, are kept.
                                double dblValor = readDouble(dataStream); // El valor
                                readInt(dataStream);
                                readDouble(dataStream);
                                readInt(dataStream);
                                readDouble(dataStream);
                                readInt(dataStream);
                                int nDecimal=readInt(dataStream);

                                FieldType fieldType = mapFieldType( nCodigo );
                                field = new GISDataFeature();
                                field.setName(descripcion);
                                field.setType(ValueType.Decimal, fieldType, 20, nDecimal);
                                field.setEditable(nEditable!=0);
                                // Magnitudes above 1E200 mark an empty value; 1.5 becomes "1.5"
                                // through String.valueOf, while 1E300 becomes "".
                                if( Math.abs(dblValor)>1E200 )
                                    field.setText("");
                                else
                                    field.setText( String.valueOf(dblValor) );
                                break;
                            }
                            case 5://Fecha
                            {
                                // The code in a date record is discarded; date fields always get
                                // FieldType.Date.
                                readInt(dataStream);
                                readInt(dataStream);
                                int nEditable = readInt(dataStream);
                                readInt(dataStream);
                                // The value is in seconds since 1970; multiplying by 1000L
                                // computes the millisecond product in long, so it does not
                                // overflow.
                                int nTime = readInt(dataStream); // segundos desde 1970
                                readInt(dataStream);
                                readInt(dataStream);
                                readInt(dataStream);
                                try
                                {
                                    int nFecha = readInt(dataStream);

                                    String textFecha ="";
                                    // A zero time, a zero flag or a flag of 1 all give an empty
                                    // date; any other flag value formats the date.
                                    if( nTime != 0 && nFecha != 0 )
                                    {
                                        if( nFecha == 1 )
                                        {
                                            textFecha = "";
                                        }
                                        else
                                        {
                                            // Calendar.getInstance uses the device's default time
                                            // zone, so the same seconds can fall on different
                                            // days: 86400 is 1970/01/02 in UTC but 1970/01/01 in a
                                            // zone behind UTC.
                                            Calendar calendar = Calendar.getInstance();
                                            calendar.setTimeInMillis(nTime * 1000L);
                                            int year = calendar.get(Calendar.YEAR);
                                            // Calendar months are 0-based, hence the +1.
                                            int month = calendar.get(Calendar.MONTH)+1;
                                            int day = calendar.get(Calendar.DAY_OF_MONTH);
                                            // The English locale keeps ASCII digits in the
                                            // year/month/day text whatever the device language.
                                            textFecha = StringFormat.formatWithLocale(Locale.ENGLISH, "%04d/%02d/%02d", year, month, day);

                                        }
                                    }
                                    else
                                    {
                                        textFecha = "";
                                    }

                                    FieldType fieldType = FieldType.Date;
                                    field = new GISDataFeature();
                                    field.setName(descripcion);
                                    // Dates are stored as text fields of width 40.
                                    field.setType(ValueType.String, fieldType, 40, 0);
                                    field.setEditable(nEditable!=0);
                                    field.setText(textFecha);
                                }
                                catch (Exception ex)
                                {
                                    // A failure here marks the load as failed instead of reaching
                                    // the outer handler; the check after the switch then stops the
                                    // table.
                                    ex.printStackTrace();
                                    result = false;
                                }
                            }

                        }

                        // Agregar el field
                        if( result && field!=null )
                        {
                            // Falls back to the field title when the feature has no description.
                            if(field.getDescription().isEmpty())
                                field.setDescription(field.getName());
                            table.addFeature(field, false);
                        }
                        else
                        {
                            // Covers both a failed read and an unknown type; the partial table is
                            // not added.
                            result = false;
                            break;
                        }

                    }

                    // Agregar la tabla a la capa
                    if( result )
                    {
                        // Only tables whose fields were all read are added.
                        layer.addEntry(table, ShapeType.Point);
                    }

                }
            }

            // True only if every header check and every table succeeded.
            return result;
        }
        catch (Exception ex)
        {
            // Any exception from reading or from the feature classes ends the load with false;
            // tables added before it remain in the repository.
            ex.printStackTrace();
            return false;
        }
        finally
        {
            // Runs on every exit, including the early return after the header check; the wrapper
            // stream is closed before the file stream beneath it.
            FileUtils.closeQuietly(dataStream);
            FileUtils.closeQuietly(fileStream);
        }
    }

    public void setLayer(FeatureSetRepository layer)
    {
        // Must be called before loadFile; later loads add their tables to this repository.
        this.layer = layer;
    }


}
