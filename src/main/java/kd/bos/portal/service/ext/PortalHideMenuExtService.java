package kd.bos.portal.service.ext;

import kd.bos.portal.service.IPortalAppMenuFacade;

/**
 * 门户隐藏菜单扩展处理，由 PortalMenuFacade 按类名加载
 */
public class PortalHideMenuExtService implements IPortalAppMenuFacade {
}
