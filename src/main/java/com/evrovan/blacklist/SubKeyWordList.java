/*
 * Stores combination-word records as a word tree and finds one whose words all occur in a query
 * string. add walks the record's word array from the root, reusing or inserting one child per word
 * in each node's sorted children, and hangs the entry on the node of the last word. findMatch
 * descends depth first only into children whose word the query contains, and returns the entry of
 * the first leaf reached.
 */
package com.evrovan.blacklist;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 组合词黑名单，采用类似Trie树的结构，每一层节点是一个词，
 * 每个节点的子节点用有序ArrayList保存
 *
 */
public class SubKeyWordList {
	/**
	 * 按节点的词比较，用于子节点的二分查找
	 */
    protected static Comparator<TreeNode> tTrieNodeComparator = new Comparator<TreeNode>() {
        @Override
        public int compare(TreeNode o1, TreeNode o2) {
            // Integer.compare folds the result to -1, 0 or 1; the root's null key is never
            // compared, since only children are searched.
            int rv = o1.key.compareTo(o2.key);
            return Integer.compare(rv, 0);
        }
    };

    /**
     * 树节点，每一个节点有一个有序数组来代表其子节点
     */
    protected class TreeNode {
        public String key;//该节点标识的词
        public BlacklistEntry entry;//叶子节点对应的黑名单记录
        public ArrayList<TreeNode> children;
        public boolean isLeafNode = false;
        //为了加快长度判定，这里将词长度也缓存
        public int keyLen = 0;

        public TreeNode(String key, BlacklistEntry entry) {
            this.key = key;
            this.entry = entry;
            this.children = new ArrayList<TreeNode>();
            if( this.key != null )
            	keyLen = this.key.length();
            if( entry != null )
            	isLeafNode = true;
        }
        /**
         * 查找与k同词的子节点，没有则返回null
         * doAdd当前未使用
         */
        public TreeNode hasChildren(TreeNode k, boolean doAdd) {
            int t = Collections.binarySearch(children, k, tTrieNodeComparator);
            if( t >= 0 )
                return children.get(t);
            return null;
        }
        /**
         * 插入子树
         * 如果已存在同词的子节点则不插入，直接返回已存在的节点
         */
        public TreeNode insertChild(TreeNode childNode) {
            // On a miss binarySearch returns -(insertion point) - 1; for children [a, c] and b it
            // returns -2, so b goes in at 1 and the list stays sorted for later searches.
            int t = Collections.binarySearch(children, childNode, tTrieNodeComparator);
            if( t >= 0 )
                return children.get(t);
            int pos = -t - 1;//转换为插入位置
            children.add(pos, childNode);
            return childNode;
        }
    }

    /**
     * 树根,并不保留值
     */
    public TreeNode root = new TreeNode(null, null);
    /**
     * 将一条组合词加入根树
     * 黑名单记录只挂在最后一个词的节点上
     *
     */
    public boolean add( BlacklistEntry entry ){
    	String[] terms = (String[])entry.key;
    	TreeNode curNode = root;
    	TreeNode newNode = null;
    	for( int i = 0; i < terms.length; i++ ){
    		if( i < terms.length - 1 )
    			newNode = new TreeNode(terms[i], null);
    		else 
    			newNode = new TreeNode(terms[i], entry);
    		// When a node for the word already exists it is returned unchanged, so its entry and
    		// leaf flag are not replaced by this record.
    		curNode = curNode.insertChild(newNode);//进入下一层
    	}
    	return true;
    }
    /**
     * 查找key是否包含某条组合词的全部词
     */
	public BlacklistEntry findMatch( String key ){
		if( key == null || root == null || root.children.size() == 0 )
			return null;
		return traverseSearch(root, key);
	}
	/**
	 * 深度优先查找，沿着key包含的词向下走，到达叶子节点即命中
	 * @param curNode
	 * @param key
	 * @return
	 */
	public BlacklistEntry traverseSearch( TreeNode curNode, String key ){
		TreeNode tmpNode = null;
		int keyLen = key.length();
		BlacklistEntry entry = null;
		// A leaf ends the descent even if it has children, and each word is tested by containment
		// alone, so order and overlap are ignored: words [ab, bc] match the key abc.
		if( curNode.isLeafNode ){
			if( keyLen < curNode.keyLen )
				return null;//长度小返回否
			else if( contains(key, curNode.key) ) //只有包含才返回
				return curNode.entry;
			else
				return null;
		}
		else{
			for( int i = 0; i < curNode.children.size(); i++ ){
				tmpNode = curNode.children.get(i);
				if( keyLen < tmpNode.keyLen || !contains(key, tmpNode.key) )//不包含该词，跳过这棵子树
					continue;
				entry = traverseSearch(tmpNode, key);
				if( entry != null )
					return entry;
			}
			return null;
		}
	}
    private boolean contains(String str, String searchStr) {
        if (str == null || searchStr == null) {
            return false;
        }
        return str.contains(searchStr);
    }
}
