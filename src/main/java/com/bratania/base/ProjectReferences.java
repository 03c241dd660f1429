/*
 * Bundles the project objects that screens use (screen projection, survey controller with its CAD
 * document, layer config, point layer and symbol list) and shares bundles through the global
 * object registry. The keyed constructor fills each reference from singletons or the registry;
 * getOrCreate looks an instance up under a prefixed key and builds and registers one when missing.
 * An instance counts as ready only when every reference is non-null and a key has been set, which
 * happens only through register, so a bundle that fails isReady is not stored and is rebuilt on
 * the next lookup.
 */
package com.bratania.base;

import app.files.SqliteHelper;
import app.dxf.shapes.LayerConfigManager;
import app.map.overlay.ScreenProjection;
import app.project.BaseSurveyController;
import app.project.MainController;
import app.refs.GlobalObjRefsMgr;
import cad.model.CadDocument;
import cad.model.OpenEntityStore;

import com.bratania.PointSymbols.SymbolListManager;
import com.bratania.project.data.PointLayer;

import unnamed.FileNameBuilder;

/**
 * 项目涉及的常用对象引用类
 */
public class ProjectReferences {
	// （主键）对象存储键值
	private String key = null;
	private ScreenProjection store = null;
	// 测量控制器
	private BaseSurveyController session = null;
	private CadDocument coordSystem = null;
	// 点集管理
	private PointLayer projectData = null;
	// 符号映射
	private SymbolListManager symbols = null;
	private LayerConfigManager config = null;

	public ProjectReferences() {
	}

	/**
	 * 构造函数，从全局对象存储中取得store，键名为空时使用默认键名
	 */
	public ProjectReferences(String btRspSupposal) {
		// A null key uses the default registry name; an empty key is looked up as is.
		String internalSupposal = (btRspSupposal == null) ? "pcksmc" : btRspSupposal;
		store = (ScreenProjection) GlobalObjRefsMgr.requireInstance().get(internalSupposal);
		session = MainController.getInstance();
		// The CAD document is read from the controller once here; later changes reach this object
		// only through setCoordSystem.
		coordSystem = session.getSession();
		config = LayerConfigManager.getInstance();
		projectData = PointLayer.getInstance();
		symbols = SymbolListManager.getInstance();
	}

	/**
	 * 获取一个传入键名对应的ProjectReferences实例，如果实例不存在，则创建一个此键名对应的实例并返回 <br>
	 * 注：存储键名为 "$_STANDARD_REFS_$" + "_" + key
	 * 
	 */
	protected static ProjectReferences getOrCreate(String key) {
		GlobalObjRefsMgr objStore = GlobalObjRefsMgr.requireInstance();
		String introKey = "$_STANDARD_REFS_$";
		// Without a key the bare prefix is used, so all null or empty keys share one standard
		// instance.
		if (key != null && !key.isEmpty()) {
			introKey = FileNameBuilder.concat("$_STANDARD_REFS_$", "_", key);
		}
		ProjectReferences instance = (ProjectReferences) objStore.get(introKey);
		if (instance == null) {
			instance = new ProjectReferences(key);
			if (key != null && !key.isEmpty()) {
				instance.store = (ScreenProjection) objStore.get(key);
			}
			// GUESS: nothing else registers a screen's projection: made under its key on first use
			if (instance.store == null) {
				String storeKey = (key == null) ? "pcksmc" : key;
				instance.store = new ScreenProjection(storeKey);
				objStore.put(storeKey, instance.store);
			}
			// 注册
			instance.register(introKey);
		}
		return instance;
	}

	/**
	 * 清除所有实例 (包括标准实例和当前活跃实例)
	 */
	public static void clearAll() {
		GlobalObjRefsMgr objStore = GlobalObjRefsMgr.requireInstance();
		// Removes registry entries under either prefix, which includes instances stored by
		// getOrCreate.
		objStore.removeByPrefix("$_STANDARD_REFS_$");
		objStore.removeByPrefix("$_ACTIVE_REFS_$");
	}

	public void release() {
		if (session != null) {
			session.resumeEntity();
		}
	}

	public SqliteHelper getViewport() {
		// Null when no controller has been set, for example on an instance made with the
		// no-argument constructor.
		return session != null ? session.getDatabase() : null;
	}

	public LayerConfigManager getConfig() {
		return config;
	}

	/**
	 * 获取此对象实例主键
	 */
	public String getKey() {
		return key;
	}

	public CadDocument getCoordSystem() {
		return coordSystem;
	}

	/** The project's CAD document (the same as getCoordSystem). */
	public CadDocument getCadDocument() {
		return coordSystem;
	}

	public OpenEntityStore.OpenState getScale() {
		return session != null ? session.getCurrentEntityRef() : null;
	}

	/**
	 * 点集管理
	 */
	public PointLayer getProjectData() {
		return projectData;
	}

	/**
	 * 获取测量控制器
	 */
	public BaseSurveyController getSession() {
		return session;
	}

	/**
	 * 符号映射
	 */
	public SymbolListManager getSymbols() {
		return symbols;
	}

	public ScreenProjection getStore() {
		return store;
	}

	/**
	 * 所有引用是否都已设置
	 */
	public boolean isReady() {
		//@formatter:off
		return key != null
				&& store != null
				&& session != null
				&& config != null
				&& projectData != null
				&& coordSystem != null
				&& symbols != null;
		// @formatter:on
	}

	public void resize(int size, int offset) {
		if (session != null) {
			session.setEntityType(size, offset);
		}
	}

	// 下面是set各修改器方法
	public void setCoordSystem(CadDocument coordSystem) {
		this.coordSystem = coordSystem;
	}

	/**
	 * 设置项目数据
	 */
	public void setProjectData(PointLayer projData) {
		this.projectData = projData;
	}

	public void setSession(BaseSurveyController session) {
		this.session = session;
	}

	/**
	 * 按指定键名注册此实例到全局对象存储中
	 * 
	 * @return 如果有引用为空，则不进行注册，返回false
	 */
	public boolean register(String key0) {
		// The key is kept even when registration fails, so getKey reflects the last attempt.
		this.key = key0;
		if (isReady()) {
			// 放入全局对象存储
			GlobalObjRefsMgr.requireInstance().put(key0, this);
			return true;
		} else {
			return false;
		}
	}
}
