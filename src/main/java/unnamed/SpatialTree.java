/*
 * Bulk-loads stored items into a tree of nodes holding at most capacity children each, then
 * answers range queries by descending only into children whose bounds overlap the search bounds.
 * The tree is built lazily by the first search or query, or by an explicit buildTree call, and the
 * built flag keeps it from being packed twice. Subclasses must also be SplitHelper, because the
 * methods cast this to reach its extent, its two sort comparators and its capacity. search returns
 * matching values as a list, while query hands each one to a visitor.
 */
package unnamed;

import androidx.core.view.j_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public abstract class SpatialTree {
   public int capacity;
   public boolean built = false;
   public TreeNode root;
   public ArrayList items = new ArrayList();

   public SpatialTree(int nodeCapacity) {
      j_2.b(nodeCapacity > 1, "Node capacity must be greater than 1");
      capacity = nodeCapacity;
   }

   /**
    * Leaves are DateTimeHolder entries whose value goes to the visitor. Inner TreeNode children
    * are descended recursively, and any child whose bounds miss the search bounds is skipped along
    * with its whole subtree.
    */
   private void visit(Object searchBounds, TreeNode node, Ellipsoid2 visitor) {
      Iterator it = node.children.iterator();

      while(it.hasNext()) {
         BoundedItem child = (BoundedItem)it.next();
         if (((BoundsOverlap)((SplitHelper)this).extent).overlaps(child.bounds(), searchBounds)) {
            if (child instanceof TreeNode) {
               this.visit(searchBounds, (TreeNode)child, visitor);
            } else {
               if (!(child instanceof DateTimeHolder)) {
                  j_2.a(null);
                  throw null;
               }

               visitor.accept(((DateTimeHolder)child).value);
            }
         }
      }

   }

   private void collect(Object searchBounds, TreeNode node, List result) {
      Iterator it = node.children.iterator();

      while(it.hasNext()) {
         BoundedItem child = (BoundedItem)it.next();
         if (((BoundsOverlap)((SplitHelper)this).extent).overlaps(child.bounds(), searchBounds)) {
            if (child instanceof TreeNode) {
               this.collect(searchBounds, (TreeNode)child, result);
            } else {
               if (!(child instanceof DateTimeHolder)) {
                  j_2.a(null);
                  throw null;
               }

               result.add(((DateTimeHolder)child).value);
            }
         }
      }

   }

   /**
    * Packs one level and recurses until one node remains. Items are sorted by sortFirst and cut
    * into ceil(sqrt(P)) slices, where P = ceil(n / capacity). Each slice is then sorted by
    * sortSecond and filled into new nodes of at most capacity children. With 10 items and capacity
    * 4, P is 3, giving 2 slices of 5. Each slice makes nodes of 4 and 1, so 4 nodes pass up, and
    * the next call fits them in one node, which becomes the root.
    */
   private TreeNode packLevel(List items, int depth) {
      j_2.b(!items.isEmpty(), (String)null);
      // Depth starts at -1 from buildTree, so the nodes that hold items directly get depth 0 and
      // each higher level gets one more.
      int nextDepth = depth + 1;
      SplitHelper helper = (SplitHelper)this;
      j_2.b(!items.isEmpty(), (String)null);
      int par = (int)Math.ceil((double)items.size() / (double) helper.capacity);

      ArrayList itemsCopy = new ArrayList(items);
      Collections.sort(itemsCopy, helper.sortFirst);
      int sliceCount = (int)Math.ceil(Math.sqrt((double)par));
      int sliceSize = (int)Math.ceil((double)itemsCopy.size() / (double)sliceCount);
      List[] slices = new List[sliceCount];
      Iterator it = itemsCopy.iterator();

      for(int i = 0; i < sliceCount; ++i) {
         slices[i] = new ArrayList();

         // The shared iterator carries on where the previous slice stopped, so the last slice may
         // be shorter than sliceSize.
         for(int count = 0; it.hasNext() && count < sliceSize; ++count) {
            BoundedItem item = (BoundedItem)it.next();
            slices[i].add(item);
         }
      }

      j_2.b(sliceCount > 0, (String)null);
      ArrayList nodes = new ArrayList();

      for(int i = 0; i < sliceCount; ++i) {
         List slice = slices[i];
         j_2.b(!slice.isEmpty(), (String)null);
         List nodesInSlice = new ArrayList();
         nodesInSlice.add(new LevelNode(helper, nextDepth));
         ArrayList sliceItems = new ArrayList(slice);
         Collections.sort(sliceItems, helper.sortSecond);
         Iterator sliceIt = sliceItems.iterator();

         while(sliceIt.hasNext()) {
            BoundedItem item = (BoundedItem)sliceIt.next();
            // A fresh node is opened only once the current last node is full, so every node in a
            // slice except its last holds exactly capacity children.
            if (((TreeNode)nodesInSlice.get(nodesInSlice.size() - 1)).children.size() == helper.capacity) {
               nodesInSlice.add(new LevelNode(helper, nextDepth));
            }

            TreeNode currentNode = (TreeNode)nodesInSlice.get(nodesInSlice.size() - 1);
            j_2.b(currentNode.parent == null, (String)null);
            currentNode.children.add(item);
         }

         nodes.addAll(nodesInSlice);
      }

      if (nodes.size() == 1) {
         return (TreeNode)nodes.get(0);
      } else {
         return this.packLevel(nodes, nextDepth);
      }
   }

   /**
    * With no items the root is an empty node built at depth 0 and the result is an empty list.
    * Otherwise the root's bounds are tested first, so a search outside the whole tree returns at
    * once.
    */
   public List search(Object searchBounds) {
      if (!this.built) {
         this.buildTree();
      }

      ArrayList out = new ArrayList();
      if (this.items.isEmpty()) {
         j_2.b(this.root.bounds() == null, (String)null);
         return out;
      } else {
         if (((BoundsOverlap)((SplitHelper)this).extent).overlaps(this.root.bounds(), searchBounds)) {
            this.collect(searchBounds, this.root, out);
         }

         return out;
      }
   }

   public void buildTree() {
      j_2.b(!this.built, (String)null);
      TreeNode rt;
      if (this.items.isEmpty()) {
         SplitHelper helper = (SplitHelper)this;
         rt = new LevelNode(helper, 0);
      } else {
         // Items are packed only here, and built stays true afterwards, so items added to the list
         // after the first build are not reached by later searches.
         rt = this.packLevel(this.items, -1);
      }

      this.root = rt;
      this.built = true;
   }

   public void query(Object searchBounds, Ellipsoid2 visitor) {
      if (!this.built) {
         this.buildTree();
      }

      if (this.items.isEmpty()) {
         j_2.b(this.root.bounds() == null, (String)null);
      }

      if (((BoundsOverlap)((SplitHelper)this).extent).overlaps(this.root.bounds(), searchBounds)) {
         this.visit(searchBounds, this.root, visitor);
      }

   }

   public interface Extent {
   }
}
