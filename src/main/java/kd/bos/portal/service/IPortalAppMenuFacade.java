package kd.bos.portal.service;

/**
 * 门户应用菜单扩展处理，实现类由 PortalMenuFacade 按类名加载
 */
public interface IPortalAppMenuFacade {
}
