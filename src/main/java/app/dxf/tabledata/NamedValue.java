/*
 * Name and number pair stored by Drawing.addVariable under getName; TextEntity reads getValue as a
 * fallback text height. It also carries STYLE table font settings, which this class stores through
 * setters but does not read back.
 */
package app.dxf.tabledata;

public class NamedValue {

   private String name;
   private double value;


   /**
    * The name must be set before Drawing.addVariable, because the key is taken at the moment of
    * adding.
    */
   public NamedValue() {
      this.name = "";
      this.value = 0.0D;
   }

   public String getName() {
      return this.name;
   }

   public double getValue() {
      return this.value;
   }

   public void setName(String name) {
      this.name = name;
   }

   public void setValue(double value) {
      this.value = value;
   }

    /** The STYLE table fields (TextStyleHandler): font files, flags, width factor, height, oblique angle. */
    private String font;
    private String bigFont;
    /**
     * Both flag values are stored as given; no bit is interpreted here.
     */
    private int flags;
    private int flags2;
    private double width;
    private double height;
    private double rotation;

    public void setFont(String font) {
        this.font = font;
    }

    public void setBigFont(String bigFont) {
        this.bigFont = bigFont;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setFlags2(int flags2) {
        this.flags2 = flags2;
    }

    public void setWidth(double width) {
        this.width = width;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public void setRotation(double rotation) {
        this.rotation = rotation;
    }
}
