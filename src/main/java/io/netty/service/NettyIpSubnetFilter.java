/*
 * Decides for each incoming connection whether its remote IP may proceed, using two lists of
 * subnet rules that Netty's remote-address filter consults through accept. A subclass can override
 * onAccept to force a verdict before the lists are consulted. Rules are added singly, in bulk, or
 * by replacing the whole set, and each is routed to the accept or reject list by its rule type.
 * Because the handler is marked sharable, one instance and its lists can serve many channels, and
 * copy-on-write lists let rules change while other threads read them.
 */
package io.netty.service;

import com.java.comn.util.SmallTool;

import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.ipfilter.AbstractRemoteAddressFilter;
import io.netty.handler.ipfilter.IpFilterRuleType;
import io.netty.handler.ipfilter.IpSubnetFilterRule;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/***
 * netty ip拦截过滤器;
 *
 */
@ChannelHandler.Sharable
public class NettyIpSubnetFilter extends AbstractRemoteAddressFilter<InetSocketAddress>
{
	/***已接受的IP规则*/
	private final List<IpSubnetFilterRule> acceptFilterRuleList = new CopyOnWriteArrayList<IpSubnetFilterRule>();
	/***已拒接的IP规则*/
	private final List<IpSubnetFilterRule> rejectFilterRuleList = new CopyOnWriteArrayList<IpSubnetFilterRule>();

	/***
	 * 构造函数(无过滤规则, 接受所有连接)
	 */
	public NettyIpSubnetFilter()
	{
		
	}
	
	/***
	 * 构造函数(接受或拒接单个IP地址, IPv4 cidrPrefix=32, IPv6 cidrPrefix=128)
	 * @param ipAddress
	 * @param ruleType
	 */
	public NettyIpSubnetFilter(String ipAddress,IpFilterRuleType ruleType)
	{
		// A prefix of 32 matches exactly one IPv4 address, and 128 exactly one IPv6 address.
		this(ipAddress,(ipAddress != null && ipAddress.indexOf(':') >= 0) ? 128 : 32,ruleType);
	}

	/***
	 * 构造函数(接受或拒接子网段IP地址)
	 * @param ipAddress
	 * @param cidrPrefix
	 * @param ruleType
	 */
	public NettyIpSubnetFilter(String ipAddress, int cidrPrefix, IpFilterRuleType ruleType)
	{
		// An empty address or a null rule type adds nothing, so the instance then has no rules and
		// accepts every connection.
		addIpSubnetFilterRule(ipAddress,cidrPrefix,ruleType);
	}
	
	/***
	 * 决定过滤前检验;
	 * @param ctx
	 * @param remoteAddress
	 * @return 返回是: true值, 放行连接; 返回否: false值, 拒绝连接; 返回null: 正常过滤处理;
	 */
	protected Boolean onAccept(ChannelHandlerContext ctx, InetSocketAddress remoteAddress)
	{
		// Returning null by default means the rule lists decide unless a subclass returns TRUE or
		// FALSE here.
		return null;
	}

	@Override
	protected boolean accept(ChannelHandlerContext ctx, InetSocketAddress remoteAddress) throws Exception
	{
		try
		{
			Boolean tempAccept = onAccept(ctx,remoteAddress);
			if( tempAccept != null )
			{
				return tempAccept;
			}
			
			if( !isExistAcceptRule() && !isExistRejectRule() )
			{
				return true;
			}
			
			if( isExistAcceptRule() )
			{
				if( isAcceptAddress(remoteAddress) )
				{
					if( isExistRejectRule() && isRejectAddress(remoteAddress) )
					{
						return false;
					}
					else
					{
						return true;
					}
				}
				else
				{
					return false;
				}
			}
			
			if( !isExistRejectRule() )
			{
				return false;
			}
			else
			{
				// Only reject rules exist at this point, so any address that none of them matches
				// is let through.
				if( !isRejectAddress(remoteAddress) )
				{
					return true;
				}
				else
				{
					return false;
				}
			}
		}
		catch (Exception e)
		{
			// Any error while deciding falls through to returning false, which refuses the
			// connection.
			e.printStackTrace();
		}

		return false;
	}
	
	/***
	 * 是否存在接受IP地址的规则列表;
	 * @return
	 */
	public boolean isExistAcceptRule()
	{
		if( acceptFilterRuleList.size() > 0 )
		{
			return true;
		}
		
		return false;
	}
	
	/***
	 * 是否存在拒绝IP地址的规则列表;
	 * @return
	 */
	public boolean isExistRejectRule()
	{
		if( rejectFilterRuleList.size() > 0 )
		{
			return true;
		}
		
		return false;
	}
	
	/***
	 * 远程IP地址是否已被接受;
	 * @param address
	 * @return
	 */
	public boolean isAcceptAddress(InetSocketAddress address)
	{
		// A null address or an empty list gives false; the first matching rule ends the scan, so
		// rule order does not change the result.
		if( address == null || acceptFilterRuleList.size() == 0 )
		{
			return false;
		}
		
		Iterator<IpSubnetFilterRule> iter = acceptFilterRuleList.iterator();
		IpSubnetFilterRule ipSubnetFilterRule = null;
		while( iter.hasNext() )
		{
			ipSubnetFilterRule = iter.next();
			if( ipSubnetFilterRule == null )
			{
				iter.remove();
				continue;
			}
			
			if( ipSubnetFilterRule.matches(address) )
			{
				return true;
			}
		}
		
		return false;
	}
	
	/***
	 * 远程IP地址是否已被拒绝;
	 * @param address
	 * @return
	 */
	public boolean isRejectAddress(InetSocketAddress address)
	{
		// Mirrors isAcceptAddress over the reject list; a hit on any one rule is enough.
		if( address == null || rejectFilterRuleList.size() == 0 )
		{
			return false;
		}
		
		Iterator<IpSubnetFilterRule> iter = rejectFilterRuleList.iterator();
		IpSubnetFilterRule ipSubnetFilterRule = null;
		while( iter.hasNext() )
		{
			ipSubnetFilterRule = iter.next();
			if( ipSubnetFilterRule == null )
			{
				iter.remove();
				continue;
			}
			
			if( ipSubnetFilterRule.matches(address) )
			{
				return true;
			}
		}
		
		return false;
	}
	
	/***
	 * 添加接受IP地址单元;
	 * @param ipAddress
	 * @param cidrPrefix
	 * @return
	 */
	public NettyIpSubnetFilter addAcceptIpSubnetFilterRule(String ipAddress,int cidrPrefix)
	{
		// An empty address is ignored without error and the same instance is returned, so calls
		// can be chained.
		if( SmallTool.isEmpty(ipAddress) )
		{
			return this;
		}

		this.addIpSubnetFilterRule(new IpSubnetFilterRule(ipAddress,cidrPrefix,IpFilterRuleType.ACCEPT));
		return this;
	}
	
	/***
	 * 添加拒绝IP地址单元;
	 * @param ipAddress
	 * @param cidrPrefix
	 * @return
	 */
	public NettyIpSubnetFilter addRejectIpSubnetFilterRule(String ipAddress,int cidrPrefix)
	{
		if( SmallTool.isEmpty(ipAddress) )
		{
			return this;
		}

		this.addIpSubnetFilterRule(new IpSubnetFilterRule(ipAddress,cidrPrefix,IpFilterRuleType.REJECT));
		return this;
	}
	
	/***
	 * 添加IP地址单元;
	 * @param ipAddress
	 * @param cidrPrefix
	 * @param ruleType
	 * @return
	 */
	public NettyIpSubnetFilter addIpSubnetFilterRule(String ipAddress,int cidrPrefix,IpFilterRuleType ruleType)
	{
		// Unlike the two typed variants, the caller chooses the list through ruleType; a null type
		// is ignored.
		if( SmallTool.isEmpty(ipAddress) || ruleType == null )
		{
			return this;
		}

		this.addIpSubnetFilterRule(new IpSubnetFilterRule(ipAddress,cidrPrefix,ruleType));
		return this;
	}
	
	/***
	 * 重置所有的IP地址单元;
	 * @param list
	 * @return 返回0表示添加IP地址单元失败;
	 */
	public int resetAllIpSubnetFilterRule(List<IpSubnetFilterRule> list)
	{
		// Rules are cleared before the null check, so passing null leaves the filter with no
		// rules, which accepts everything, and returns 0.
		this.clearAllRule();
		
		if( list == null )
		{
			return 0;
		}
		
		return this.addIpSubnetFilterRule(list.toArray( new IpSubnetFilterRule[list.size()] ));
	}
	
	/***
	 * 添加IP地址单元;
	 * @param ipSubnetFilterRules
	 * @return 返回0表示添加IP地址单元失败;
	 */
	public int addIpSubnetFilterRule(IpSubnetFilterRule... ipSubnetFilterRules)
	{
		if( ipSubnetFilterRules == null || ipSubnetFilterRules.length == 0 )
		{
			return 0;
		}

		// Each rule goes to the list named by its type; rules of neither type are skipped and not
		// counted, so the result counts only rules actually stored. Duplicates are not checked and
		// are stored again.
		int succeedCount = 0;
		IpFilterRuleType ruleType = null;
		for( IpSubnetFilterRule ipSubnetFilterRule : ipSubnetFilterRules )
		{
			ruleType = ipSubnetFilterRule.ruleType();
			if( ruleType == null )
			{
				continue;
			}
			
			if( ruleType == IpFilterRuleType.ACCEPT )
			{
				acceptFilterRuleList.add(ipSubnetFilterRule);
				succeedCount += 1;
			}
			else if( ruleType == IpFilterRuleType.REJECT )
			{
				rejectFilterRuleList.add(ipSubnetFilterRule);
				succeedCount += 1;
			}
		}
		
		return succeedCount;
	}
	
	/***
	 * 移除IP地址单元;
	 * @param ipSubnetFilterRule
	 * @return 返回true表示移除一个IP地址单元成功;
	 */
	public boolean removeIpSubnetFilterRule(IpSubnetFilterRule ipSubnetFilterRule)
	{
		if( ipSubnetFilterRule == null )
		{
			return false;
		}
		
		// The reject list is searched only when no equal rule was removed from the accept list,
		// and only the first equal element of a list is removed.
		if( acceptFilterRuleList.remove(ipSubnetFilterRule) || rejectFilterRuleList.remove(ipSubnetFilterRule) )
		{
			return true;
		}
		
		return false;
	}
	
	/***
	 * 清除所有IP过滤规则;
	 */
	public void clearAllRule()
	{
		acceptFilterRuleList.clear();
		rejectFilterRuleList.clear();
	}
	
	/***
	 * 清除所有接受IP规则;
	 */
	public void clearAllAcceptRule()
	{
		acceptFilterRuleList.clear();
	}
	
	/***
	 * 清除所有拒绝IP规则;
	 */
	public void clearAllRejectRule()
	{
		rejectFilterRuleList.clear();
	}
	
	/***
	 * 获取全部的IP过滤规则列表;
	 * @return
	 */
	public List<IpSubnetFilterRule> getAllRule()
	{
		// Builds a fresh copy with accept rules first, then reject rules; editing the copy does
		// not change the filter.
		List<IpSubnetFilterRule> list = new ArrayList<IpSubnetFilterRule>(acceptFilterRuleList);
		list.addAll(rejectFilterRuleList);
		return list;
	}
	
	/***
	 * 获取全部的接受IP过滤规则列表;
	 * @return
	 */
	public List<IpSubnetFilterRule> getAllAcceptRule()
	{
		List<IpSubnetFilterRule> list = new ArrayList<IpSubnetFilterRule>(acceptFilterRuleList);
		return list;
	}
	
	/***
	 * 获取全部的拒绝IP过滤规则;
	 * @return
	 */
	public List<IpSubnetFilterRule> getAllRejectRule()
	{
		List<IpSubnetFilterRule> list = new ArrayList<IpSubnetFilterRule>(rejectFilterRuleList);
		return list;
	}
	
	/***
	 * 获取全部IP过滤规则数量;
	 * @return
	 */
	public int getAllRuleCount()
	{
		return acceptFilterRuleList.size() + rejectFilterRuleList.size();
	}
	
	/***
	 * 获取全部接受IP过滤规则数量;
	 * @return
	 */
	public int getAllAcceptRuleCount()
	{
		return acceptFilterRuleList.size();
	}
	
	/***
	 * 获取全部拒绝IP过滤规则数量;
	 * @return
	 */
	public int getAllRejectRuleCount()
	{
		return rejectFilterRuleList.size();
	}

}
