/*
 * Record base that passes owner and type id straight to AbstractRecord and adds nothing else.
 */
package app.parser;

public abstract class AbstractListParser extends AbstractRecord
{
  public AbstractListParser(MapParser owner, int typeId)
  {
    super(owner, typeId);
  }
}
