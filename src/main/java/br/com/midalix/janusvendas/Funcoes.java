/*
 * Static helpers for formatting numbers, dates and CNPJ/CPF strings, parsing dates, checking XML,
 * converting XML to JSON, Base64 conversion of text and bitmaps, truncating EditText input and
 * adding days to a date. Most methods catch their own exceptions and return null, false or an
 * empty string instead of throwing. loadXmlDocument reports its failure in xmlerro, and
 * BitmapToBase64 reports its failure in pub.gerro.
 */
package br.com.midalix.janusvendas;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.format.DateFormat;
import android.util.Base64;
import android.widget.EditText;

import fr.arnaudguyon.xmltojsonlib.XmlToJson;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.InputSource;

public final class Funcoes
{
    /**
     * Message from the last failed loadXmlDocument call; it is not cleared when a later call
     * succeeds.
     */
    public static String xmlerro = "";

    /**
     * Uses the DecimalFormat pattern with the default locale's separators.
     */
    public static String Formata (Double expressao, String Format)
    {
        DecimalFormat decimalFormat = new DecimalFormat(Format);
        return decimalFormat.format(expressao);
    }

    /**
     * Turns every comma in the formatted text into a dot. In locales with a comma decimal
     * separator this yields a dot decimal; grouping commas from the pattern become dots as well.
     */
    public static String FormataSQL (Double expressao, String Format)
    {
        DecimalFormat decimalFormat = new DecimalFormat(Format);
        String resultado = decimalFormat.format(expressao);
        return resultado.replaceAll(",", ".");
    }

    public static String FormataData (Date expressao, String Format)
    {
        return DateFormat.format(Format, expressao).toString();
    }

    /**
     * Picks the pattern from the trimmed length: 8, 9 and 10 characters are date-only forms with
     * one- or two-digit month and day, 16 adds hours and minutes, and 19 adds seconds. Returns
     * null when parsing fails.
     */
    public static Date TextoData (String data)
    {
        try
        {
            String format = "";
            if (data.trim().length() == 8) format = "yyyy-M-d";
            if (data.trim().length() == 9) format = "yyyy-M-dd";
            if (data.trim().length() == 10) format = "yyyy-MM-dd";
            if (data.trim().length() == 16) format = "yyyy-MM-dd HH:mm";
            if (data.trim().length() == 19) format = "yyyy-MM-dd HH:mm:ss";
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            return sdf.parse(data);
        }
        catch (ParseException ex)
        {
            return null;
        }
    }

    public static Date TextoData (String data, String Format)
    {
        try
        {
            SimpleDateFormat sdf = new SimpleDateFormat(Format);
            return sdf.parse(data);
        }
        catch (ParseException ex)
        {
            return null;
        }
    }

    /**
     * Only the zone offset comes from data. The date and time in the result are always the current
     * moment, in the form yyyy-MM-ddTHH:mm:ss followed by that offset.
     */
    public static String DataUTC (Date data)
    {
        try
        {
            Instant instant = data.toInstant();
            ZonedDateTime zonedDateTime = ZonedDateTime.ofInstant(instant, ZoneId.systemDefault());
            DateTimeFormatter formatter = DateTimeFormatter.ISO_OFFSET_DATE_TIME;
            String dataComUtc = zonedDateTime.format(formatter);
            dataComUtc = dataComUtc.substring(dataComUtc.indexOf("T"));
            // Finds the offset by the first '-' after 'T'. A positive offset or "Z" has none, so
            // substring throws and the method returns an empty string.
            dataComUtc = dataComUtc.substring(dataComUtc.indexOf("-"));
            dataComUtc = Funcoes.FormataData(new Date(), "yyyy-MM-dd") + "T" + Funcoes.FormataData(new Date(), "HH:mm:ss") + dataComUtc;
            return  dataComUtc;
        }
        catch (Exception ex)
        {
            return "";
        }
    }

    /**
     * True for anything Double.parseDouble accepts, including exponents, "NaN" and surrounding
     * whitespace. False for null or text it cannot parse.
     */
    public static boolean ENumerico (String numerico)
    {
        try
        {
            Double.parseDouble(numerico);
            return true;
        }
        catch (Exception ex)
        {
            return false;
        }
    }

    /**
     * Masks 11 characters as 3.3.3-2 and 14 characters as 2.3.3/4-2. Any other trimmed length
     * comes back unchanged.
     */
    public static String FormataCNPJCPF (String auxcnpjcpf)
    {
        try
        {
            String formatado = auxcnpjcpf;
            if (auxcnpjcpf.trim().length() == 11) formatado = auxcnpjcpf.substring(0, 3) + "." + auxcnpjcpf.substring(3, 6) + "." + auxcnpjcpf.substring(6, 9) + "-" + auxcnpjcpf.substring(9);
            if (auxcnpjcpf.trim().length() == 14) formatado = auxcnpjcpf.substring(0, 2) + "." + auxcnpjcpf.substring(2, 5) + "." + auxcnpjcpf.substring(5, 8) + "/" + auxcnpjcpf.substring(8, 12) + "-" + auxcnpjcpf.substring(12);
            return formatado;
        }
        catch (Exception ex)
        {
            return auxcnpjcpf;
        }
    }

    /**
     * Only checks that doc parses as XML and discards the parsed tree.
     */
    public static boolean loadXmlDocument (String doc)
    {
        try
        {
            DocumentBuilderFactory xmlDocFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder xmlDocBuilder = xmlDocFactory.newDocumentBuilder();
            xmlDocBuilder.parse(new InputSource(new StringReader(doc)));
            return true;
        }
        catch (Exception ex)
        {
            xmlerro = ex.getMessage();
            return false;
        }
    }

    public static String TxtTo64 (String texto)
    {
        try
        {
            // Base64.DEFAULT inserts line breaks into long output, so they are stripped to give a
            // single line.
            return android.util.Base64.encodeToString(texto.getBytes("UTF-8"), Base64.DEFAULT).replaceAll("\n", "");
        }
        catch (Exception ex)
        {
            return "";
        }
    }

    public static String TxtFrom64 (String texto)
    {
        try
        {
            return new String(android.util.Base64.decode(texto, Base64.DEFAULT), "UTF-8");
        }
        catch (Exception ex)
        {
            return "";
        }
    }

    /**
     * PNG is lossless, so the quality value 100 has no effect.
     */
    public static String BitmapToBase64 (Bitmap bitmap)
    {
        try
        {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            return android.util.Base64.encodeToString(os.toByteArray(), Base64.DEFAULT).replaceAll("\n", "");
        }
        catch (Exception ex)
        {
            pub.gerro = ex.getMessage();
            return "";
        }
    }

    /**
     * Returns null for invalid Base64 or bytes that are not a decodable image.
     */
    public static Bitmap Base64ToBitmap (String str)
    {
        try
        {
            byte[] decodedBytes = android.util.Base64.decode(str, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
        }
        catch (Exception ex)
        {
            return null;
        }
    }

    public static String XMLparaJSON (String xml)
    {
        try
        {
            return new XmlToJson.Builder(xml).build().toString();
        }
        catch (Exception ex)
        {
            return "";
        }
    }

    /**
     * Returns at most tamanho characters of the field's text. A negative tamanho makes substring
     * throw, and the full text is returned.
     */
    public static String Cortar (EditText campo, int tamanho)
    {
        try
        {
            String val = campo.getText().toString();
            if (val.length() > tamanho) return val.substring(0, tamanho); else return val;
        }
        catch (Exception ex)
        {
            return campo.getText().toString();
        }
    }

    /**
     * A negative adicionar moves the date back. Calendar rolls the month and year over as needed.
     */
    public static Date SomarDias (Date currentDate, int adicionar)
    {
        try
        {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(currentDate);
            calendar.add(Calendar.DAY_OF_MONTH, adicionar);
            return calendar.getTime();
        }
        catch (Exception ex)
        {
            return null;
        }
    }
}
