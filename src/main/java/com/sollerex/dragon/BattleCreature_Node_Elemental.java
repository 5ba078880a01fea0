/*
 * Adds an untargetable node whose colour follows its current element instead of its health. A hit
 * from the player with a different element switches the node to that element. Two nodes can be
 * linked with setPaired. When one is switched to the opposite of its partner's element, both start
 * dying, and lightning arcs between them while they do.
 */
package com.sollerex.dragon;

public class BattleCreature_Node_Elemental extends BattleCreature_Node
{
	
	protected int element;
	/**
	 * Partner node; it is needed while dying because the lightning reads its position.
	 */
	protected BattleCreature_Node_Elemental paired;
	
	public BattleCreature_Node_Elemental(int team, float width, float starting_x, float starting_y,
			float starting_rotation, float maxHealth, int whichTexture, int startingElement)
	{
		super(team, width, starting_x, starting_y, starting_rotation, maxHealth, whichTexture);
		this.element = startingElement;
		// Called after element is set because setColors indexes Element.COLORS by it.
		setColors();
		this.targetable = false;
		
		necessaryTextures.add(75);
		necessaryTextures.add(47);
	}
	
	protected void setColors()
	{
		colors[0] = Element.COLORS[this.element][0]/255.0f;
		colors[1] = Element.COLORS[this.element][1]/255.0f;
		colors[2] = Element.COLORS[this.element][2]/255.0f;
	}
	
	public double damage(BattleCreature source, double d, int element, int type)
	{
		// Only player hits of a new element count; hits from any other source, or with the same
		// element, change nothing.
		if (source.equals(BattleRenderer.player) && element != this.element)
		{
			this.element = element;
			setColors();
			
			(new BattleEffect_Minor_SonicCry(this, 1, super.colors)).addToMinorList();
			
			// Both nodes of a pair are marked dying together, and the dying guards keep the
			// partner from being notified twice.
			if (this.paired != null && !dying && !finished && paired.getElement() == Element.getOpposite(this.element))
			{
				this.dying = true;
				this.paired.notifyPairedDeath();
			}
		}
		// Health is never reduced here; nodes die only through pairing.
		return 0;
	}
	
	protected void submoveHandleHealthAndDying()
	{
		super.submoveHandleHealthAndDying();
		
		// Reapplied after the base class writes its health tint, so the element colour wins while
		// the inherited alpha pulse is kept.
		setColors();
		
		if (dying)
		{
			// About one frame in 20 draws a lightning bolt between random points inside this node
			// and its partner.
			if (randomgenerator.nextInt(20) == 0)
			{
				(new BattleEffect_Minor_Lightning(this.x_coord - this.width/2 + randomgenerator.nextFloat()*this.width, this.y_coord - this.width/2 + randomgenerator.nextFloat()*this.width,
						this.paired.getXCoord() - this.paired.getWidth()/2 + randomgenerator.nextFloat()*this.paired.getWidth(), this.paired.getYCoord() - this.paired.getWidth()/2 + randomgenerator.nextFloat()*this.paired.getWidth())).addToMinorList();
			}
		}
	}
	
	public void onFinished()
	{
		this.paired = null;
	}
	
	public int getElement()
	{
		return this.element;
	}
	
	public void setPaired(BattleCreature_Node_Elemental p)
	{
		this.paired = p;
	}
	
	public void notifyPairedDeath()
	{
		this.dying = true;
	}
	
}
