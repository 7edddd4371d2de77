package belvaNia.order;

import java.util.Hashtable;
import java.util.Map;

import belvaNia.manager.DataManager;

public class OrderManager 
{
	/**
	 * Only the initial capacity of the map; it still grows past this.
	 */
	private final int DEF_TABLE_SIZE = 5000;
	
	private Map<Integer, Item> mMapOrder;
	
	private static OrderManager mThis = null;
    
    // 싱글톤 패턴으로 구현
    public OrderManager()
    {
    	// Hashtable methods are synchronized per call.
    	mMapOrder = new Hashtable<Integer, Item>(DEF_TABLE_SIZE);    	
    }
    
    class Item
    {
    	public int	 nOrderID = 0;
    	public boolean	bDel    = false;
    	public DataManager.ObjOrder		pOrder  = null;
    };
    
    
    /******************************************************************
     *
     *	Item 추가
     *
     *******************************************************************/  
    public void add(int nOrderID, DataManager.ObjOrder pOrder)
    {
    	// An existing entry keeps its first order, or takes this one if it was recorded without;
    	// a repeat add clears the deleted mark.
    	Item item = mMapOrder.get(nOrderID);
    	
    	//없으면 새로 추가
    	if (item == null)
    	{
    		Item lItem = new Item();
    		lItem.nOrderID	= nOrderID;
    		lItem.bDel 		= false;
    		lItem.pOrder 	= pOrder;

    		mMapOrder.put(nOrderID, lItem);
    	}
    	//있으면 복구
    	else
    	{
    		if (item.pOrder == null) item.pOrder = pOrder;
    		item.bDel = false;
    	}
    }

    /******************************************************************
     *
     *	Order 반환
     *
     *******************************************************************/  
    public DataManager.ObjOrder get(int nOrderID)
    {
    	Item item = mMapOrder.get(nOrderID);
    	if (item != null) 
    	{
    		return item.pOrder;
    	}
    	return null;
    }

    /******************************************************************
     *
     *	Item 찾기
     *
     *******************************************************************/  
    public boolean find(int nOrderID)
    {
    	Item item = mMapOrder.get(nOrderID);
    	if (item != null) 
    	{
    		// Deleted entries report false here, though get still returns their order.
    		return !item.bDel;
    	}
    	return false;
    }

    /******************************************************************
     *
     *	Item 삭제
     *
     *******************************************************************/  
    public void remove(int nOrderID)
    {
    	Item item = mMapOrder.get(nOrderID);
    	if (item != null) 
    	{
    		// Soft delete: the entry stays in the map, so a later add revives it with its old
    		// order.
    		item.bDel = true;
    	}
    	//그래도 없으면 새로 추가.
    	else
    	{
    		// An unknown ID is recorded as deleted with no order; a later add gives it its order.
    		Item lItem = new Item();
    		lItem.nOrderID		= nOrderID;
    		lItem.bDel 			= true;
    		lItem.pOrder 		= null;
    		
    		mMapOrder.put(nOrderID, lItem);
    	}
    }
    
    /******************************************************************
     *
     *	모두 삭제
     *
     *******************************************************************/
    public void clear()
    {
    	mMapOrder.clear();
    }
    
    public static OrderManager getInstance()
    {
    	if(mThis == null)
    		mThis = new OrderManager();
    	
    	return mThis;
    }
}
