/*
 * Reads point records and swaps each record's symbol for a copy of a dredge symbol loaded from the
 * DXF file named in the settings, rotated to follow the record's old symbol. If the settings hold
 * no existing file or no symbol list is current, no dredge symbol is made and records pass through
 * unchanged. Closing removes the dredge symbol from the list it was created in.
 */
package com.bratania.project.cubesp.drg;

import com.bratania.PointSymbols.PointSymbol;
import com.bratania.PointSymbols.SymbolList;
import com.bratania.PointSymbols.SymbolListManager;
import com.bratania.importexport.dxf.RecordCursor;
import com.bratania.survey.record.PointRecord;

import app.files.Point2D;
import app.survey2.ServiceSettings;
import project.store.PointDatabase;

import java.io.File;

public class DredgeDxfImporter extends RecordCursor
{
    private final SymbolList symbolManager;
    private PointSymbol dredgeSymbol;
    
    public DredgeDxfImporter(PointDatabase database)
    {
        super(database);
        
         symbolManager = SymbolListManager.getInstance().getCurrentList();
        
        // With no current list the dredge symbol stays null, which also keeps close from using the
        // null list.
        if (symbolManager != null)
        {
            ServiceSettings settings = ServiceSettings.getInstance();
            
            String customDxf = settings.getString("dredgepathdxf", "");
            File temp = new File(customDxf);
            if (temp.exists())
            {
                dredgeSymbol = symbolManager.createSymbol(temp);
                // Scale, angle and reference point come from the same settings keys as
                // DredgeUtils.createDredgeSymbol, with 0 as the default for each.
                dredgeSymbol.setScale(1.0);
                dredgeSymbol.setAngle(settings.getDouble("dredgeangle", 0));

                dredgeSymbol.setPoint(new Point2D(settings.getDouble("dredgexrefpoint", 0),
                        settings.getDouble("dredgeyrefpoint", 0)));
            }
        }
    }

    @Override
    public PointRecord readRecord()
    {
        PointRecord record = super.readRecord();
        if (record != null && dredgeSymbol != null) {
            PointSymbol oldSymbol = record.symbol;
            if (oldSymbol != null)
            {
                // The old symbol's angle is kept with a 90 degree offset: 135 becomes 45.
                double angle = oldSymbol.getAngle(false);
                PointSymbol sym = dredgeSymbol.copyAs(4);
                sym.setAngle(angle - 90.0);
                // Each copy is placed at the origin and its absolute data recomputed before it
                // replaces the record's symbol.
                sym.setPoint(new Point2D(0.0F, 0.0F));
                sym.computeAbsoluteData(-1L);
                record.setSymbol(sym);
            }
            else
            {
                PointSymbol sym = dredgeSymbol.copyAs(4);
                // Records without a symbol get the plain -90 offset, as if their old angle were 0.
                sym.setAngle(-90.0);
                sym.setPoint(new Point2D(0.0F, 0.0F));
                sym.computeAbsoluteData(-1L);
                record.setSymbol(sym);
            }
        }
        
        return record;
    }
    
    @Override
    public void close()
    {
        super.close();
        
        if (dredgeSymbol != null)
        {
            // Only reached when a dredge symbol was created, which means the symbol list was
            // present.
            symbolManager.removeSymbol(dredgeSymbol.getSymbolId(), false);
        }
    }
}
