/*
 * Supplies the list of portal app-menu extension handlers. The handlers come from a fixed list of
 * class names that are instantiated by reflection and cached in a static list.
 */
package kd.bos.portal.facade;

import java.util.ArrayList;
import java.util.List;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.portal.service.IPortalAppMenuFacade;

public class PortalMenuFacade {

	private static Log log = LogFactory.getLog(PortalMenuFacade.class);
    
	/**
	 * Fully qualified names of the handler classes. They are filled once by the static
	 * initialiser.
	 */
	private static List<String> facadeImplClassName = new ArrayList<>();
	
	/**
	 * A cache of the instantiated handlers, shared by every PortalMenuFacade instance.
	 */
	private static List<IPortalAppMenuFacade> facadeImplClass = new ArrayList<>();
	
	static {
		initFacadeImpl();
	}

	private static void initFacadeImpl() {//此方法不支持自定义扩展
		facadeImplClassName.add("kd.bos.form.plugin.print.PrintAppMenuFacade");
		facadeImplClassName.add("kd.bos.license.gray.GrayFeatureSchemeAppMenuFacade");
		facadeImplClassName.add("kd.bos.portal.service.ext.PortalHideMenuExtService");
		facadeImplClassName.add("kd.bos.workflow.plugin.WorkFLowPortalHideMenuService");
		facadeImplClassName.add("kd.bos.openapi.form.util.menu.PortalAppMenuOpenService");
		facadeImplClassName.add("kd.bos.log.formplugin.LogAppMenuFacade");
	}
	
	/**
	 * Builds the cache only while it is empty. Each class needs a public no-argument constructor
	 * and must implement IPortalAppMenuFacade. A class that is missing or of the wrong type is
	 * logged at info level and skipped. If every class fails, the cache stays empty and
	 * instantiation is retried on the next call.
	 */
	public List<IPortalAppMenuFacade> getFacadeImpl() {
		List<IPortalAppMenuFacade> facadeImpls = new ArrayList<>();
		// One lock for the shared cache, so two first calls never fill it both at once.
		synchronized (facadeImplClass) {
			if (facadeImplClass.isEmpty()) {
			  for(String str : facadeImplClassName) {
			    Class<?> classz;
			    try {
			      classz = Class.forName(str);
			      Object obj = classz.newInstance();
			      facadeImplClass.add( (IPortalAppMenuFacade) obj);
			    } catch (Exception e) {
			      log.info("class error："+str + e.getMessage());
			    }
			  }
			}
			// Returns a new list, so a caller that modifies the result does not change the shared
			// cache.
			facadeImpls.addAll(facadeImplClass);
		}
		return facadeImpls;
	}
}
