/*
 * Tree node holding a Gene, a Pathway or a text label, whose hash code is taken from the held
 * object.
 */
package selbero.gui.tree;

import javax.swing.tree.DefaultMutableTreeNode;

import selbero.model.Gene;
import selbero.model.Pathway;

public class SelbeRoTreeNode extends DefaultMutableTreeNode
{

    public SelbeRoTreeNode(Gene gen)
    {
        super(gen);
    }

    public SelbeRoTreeNode(Pathway path)
    {
        super(path);
    }

    public SelbeRoTreeNode(String label)
    {
        super(label);
    }

    @Override
    public int hashCode()
    {
        // A node with no user object hashes to a fixed string's hash, so all such nodes collide;
        // otherwise the hash equals that of the held gene, pathway or label.
        if (this.getUserObject() == null)
        {
            return new String("SelbeRo").hashCode();
        }
        else
        {
            return this.getUserObject().hashCode();
        }

    }
}
