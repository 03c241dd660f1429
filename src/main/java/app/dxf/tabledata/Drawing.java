/*
 * In-memory drawing model that files blocks, layers, text styles, coordinate systems, xrecords,
 * variables and other named objects into maps keyed by name. Layers are EntityMap objects keyed by
 * block name; every added entity is routed into one of them, and the constructor creates layer "0"
 * as the fallback. Adding a block, entity or layer first hands this drawing to the item through
 * attach, setLayer or setDefaultLayer; TextEntity, for example, later reads variables through
 * getVariable. In each name-keyed map, a later item under the same name replaces the earlier one.
 */
package app.dxf.tabledata;

import app.layers.LayerObject;
import app.layers.LayerTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class Drawing {

   /**
    * Hashtable rejects null keys and values, so names given to addBlock, addLayer and addEntity
    * must be non-null; the HashMap fields accept null.
    */
   private Hashtable blocks;
   private HashMap dictionaries;
   private Hashtable layers;
   private HashMap textStyles;
   private LayerTable layerTable;
   private List objects;
   private Hashtable properties;
   private HashMap ucsTable;
   private List viewports;
   private HashMap xRecords;
   private HashMap variables;
   private StyleRegistry header;


   public Drawing() {
      Hashtable layerMap = new Hashtable();
      this.layers = layerMap;
      Hashtable blockMap = new Hashtable();
      this.blocks = blockMap;
      HashMap ucsMap = new HashMap();
      this.ucsTable = ucsMap;
      HashMap xRecordMap = new HashMap();
      this.xRecords = xRecordMap;
      HashMap variableMap = new HashMap();
      this.variables = variableMap;
      new Hashtable();
      Hashtable propertyMap = new Hashtable();
      this.properties = propertyMap;
      ArrayList objectList = new ArrayList();
      this.objects = objectList;
      StyleRegistry registry = new StyleRegistry();
      this.header = registry;
      HashMap dictionaryMap = new HashMap();
      this.dictionaries = dictionaryMap;
      HashMap textStyleMap = new HashMap();
      this.textStyles = textStyleMap;
      ArrayList viewportList = new ArrayList();
      this.viewports = viewportList;
      LayerTable table = new LayerTable();
      this.layerTable = table;
      // Seeds layer "0" so addEntity always has a fallback; it is put into the map directly rather
      // than through addLayer, but receives the same setDefaultLayer call.
      EntityMap defaultLayer = new EntityMap();
      defaultLayer.setDefaultLayer(this);
      defaultLayer.setBlockName("0");
      this.layers.put("0", defaultLayer);
      LayerTable freshTable = new LayerTable();
      this.layerTable = freshTable;
   }

   /**
    * Attach runs before the put, so the block's current entities are tied to this drawing even if
    * a later block with the same name replaces it in the map.
    */
   public void addBlock(Block block) {
      block.attach(this);
      Hashtable blockMap = this.blocks;
      String name = block.getName();
      blockMap.put(name, block);
   }

   /**
    * The entity receives the drawing before it is filed. Example: with styleName "WALLS" and no
    * layer of that name, the entity goes into layer "0". A null styleName throws, because
    * Hashtable.containsKey rejects null.
    */
   public void addEntity(Entity entity) {
      entity.setLayer(this);
      String layerName = entity.styleName;
      EntityMap target;
      // falls back to layer "0", creating it when missing
      if(this.layers.containsKey(layerName)) {
         target = (EntityMap)this.layers.get(layerName);
      } else if(this.layers.containsKey("0")) {
         target = (EntityMap)this.layers.get("0");
      } else {
         target = new EntityMap();
         target.setBlockName("0");
         target.setDefaultLayer(this);
         Hashtable layerMap = this.layers;
         String name = target.getBlockName();
         layerMap.put(name, target);
      }

      target.addEntity(entity);
   }

   public void addTextStyle(HatchPattern pattern) {
      HashMap styleMap = this.textStyles;
      String id = pattern.getPatternId();
      styleMap.put(id, pattern);
   }

   public void addLayer(EntityMap layer) {
      layer.setDefaultLayer(this);
      Hashtable layerMap = this.layers;
      String name = layer.getBlockName();
      layerMap.put(name, layer);
   }

   public void addUcs(Description ucs) {
      HashMap ucsMap = this.ucsTable;
      String name = ucs.getName();
      ucsMap.put(name, ucs);
   }

   /**
    * When layerTable.find returns a table for the object's name, the object goes there. Otherwise
    * it goes into a per-parent HashMap in dictionaries, keyed by getParentName and created on
    * first use; there a later object with the same name replaces the earlier one.
    */
   public void addLayerObject(LayerObject object) {
      LayerTable table = this.layerTable;
      String name = object.getName();
      LayerTable owner = table.find(name);
      if(owner != null) {
         owner.add(object);
      } else {
         HashMap group;
         if(this.dictionaries.containsKey(object.getParentName())) {
            group = (HashMap)this.dictionaries.get(object.getParentName());
         } else {
            group = new HashMap();
            HashMap dictionaryMap = this.dictionaries;
            String parentName = object.getParentName();
            dictionaryMap.put(parentName, group);
         }

         group.put(name, object);
      }
   }

   /**
    * Stores the frames in the objects list; Viewport instances go into the viewports list through
    * addGroup.
    */
   public void addViewport(EntityFrames frames) {
      this.objects.add(frames);
   }

   public void addGroup(Viewport viewport) {
      this.viewports.add(viewport);
   }

   public void addVariable(NamedValue variable) {
      HashMap variableMap = this.variables;
      String name = variable.getName();
      variableMap.put(name, variable);
   }

   public void addXRecord(XRecord record) {
      HashMap recordMap = this.xRecords;
      String name = record.getName();
      recordMap.put(name, record);
   }

   public Block getBlock(String name) {
      return (Block)this.blocks.get(name);
   }

   public StyleRegistry getHeader() {
      return this.header;
   }

   public Iterator layerIterator() {
      return this.layers.values().iterator();
   }

   /**
    * Returns null when no variable has this name; TextEntity.getHeight checks for that before
    * reading the value.
    */
   public NamedValue getVariable(String name) {
      return (NamedValue)this.variables.get(name);
   }

   public LayerTable getLayerTable() {
      return this.layerTable;
   }

   public void setHeader(StyleRegistry registry) {
      this.header = registry;
   }

   public void setProperty(String key, String value) {
      this.properties.put(key, value);
   }
}
