/*
 * Plays one seat of a four-seat trick-taking game with a trump suit: it picks the trump suit from
 * a hand, and on each turn it scores every legal card and plays the one with the highest total.
 * The game sets it up with startHand, setHand and setTrumpSuit, then calls playCard on its turn
 * and setCardAt for every card played, its own included; restoreHand rebuilds the same state by
 * replaying past tricks. setCardAt keeps the shared tables of which seats may still hold each
 * suit, unseen cards per suit, each seat's last discard and tricks per team, and it closes a trick
 * on its fourth card. Each score method reads those tables, with rankValue and winnerIndex, and
 * adds a bonus or penalty for one situation.
 */
package com.galnemex.hokm.card.ai;

import android.util.Log;

import com.galnemex.hokm.card.classes.Card;
import com.galnemex.hokm.card.classes.Trick;
import com.galnemex.hokm.card.game.GameRound;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HokmBot implements GameRound
{
	/**
	 * Completed tricks of the current hand, appended by setCardAt.
	 */
	private List<Trick> tricks = new ArrayList<Trick>();

	/**
	 * Cards of the trick in progress in play order, so index 0 is the lead card.
	 */
	private List<Card> trickCards = new ArrayList<Card>();
	private List<Card> hand = new ArrayList<Card>();

	/**
	 * Suits run from 1 to 4, since every table is indexed by suit-1.
	 */
	private int trumpSuit;
	private int seat;
	/**
	 * Indexed by seat, then by suit-1. It starts all true and is cleared by setCardAt when a seat
	 * shows or seems to show a void.
	 */
	private boolean[][] canHaveSuit = new boolean[4][4];
	private int[] suitRemaining = new int[4];
	/**
	 * Per seat, the suit of the last non-trump card it played while not following suit. 0 means
	 * none, which matches no suit.
	 */
	private int[] offSuitPlayed = new int[4];
	private HashMap<Card,String> scoreNotes = new HashMap<Card,String>();
	/**
	 * Index 0 counts tricks won by our team, index 1 those won by the opponents.
	 */
	private int[] teamTricks = new int[2];
	
	public HokmBot()
	{
	}
	
	/**
	 * Trump beats any non-trump card, and otherwise only a higher card of the current winner's
	 * suit takes over, so discards never win. Example with trump 2, cards
	 * (1,10),(1,13),(2,3),(3,14) from seat 1: index 1 beats 0, the trump at 2 takes over, the
	 * suit-3 ace is ignored, and the result is (2+1)%4 = 3.
	 */
	private int winnerIndex(List<Card> cartList, int firstSeat)
	{
		int max = 0;
		for(int i=0;i<cartList.size();i++)
		{
			Card card = cartList.get(i);
			Card maxCard = cartList.get(max);
			
			if (maxCard.suit==trumpSuit)
			{
				if (card.suit==trumpSuit)
				{
					if (card.value>maxCard.value)
					{
						max = i;
					}
				}
			}
			else if (card.suit==trumpSuit)
			{
				max = i;
			}
			else if (card.suit==maxCard.suit)
			{
				if (card.value>maxCard.value)
				{
					max = i;
				}
			}
		}
		return (max+firstSeat)%4;
	}

	private boolean wouldWin(Card h)
	{
		List<Card> cartList = new ArrayList<Card>();
		
		cartList.addAll(trickCards);
		cartList.add(h);

		// The lead seat is counted back from our seat by the cards already down. Example: seat 1
		// with two cards played gives lead seat 3.
		return (winnerIndex(cartList, (seat+4-trickCards.size())%4)==seat);
	}
	
	private int currentWinner()
	{
		return winnerIndex(trickCards, (seat+4-trickCards.size())%4);
	}
	
	/**
	 * True when the hand holds another card of h's suit, not h itself, that is the highest left.
	 */
	private boolean holdsOtherTopCard(Card h)
	{
		for(Card c:hand)
		{
			if (!c.equals(h))
			{
				if (c.suit==h.suit)
				{
					if (rankValue(c)==0)
					{
						return true;
					}
				}
			}
		}
		return false;
	}
	/**
	 * Returns how many higher cards of h's suit are still unseen: 14 minus the value, less the
	 * higher cards in our hand or in completed tricks. 0 means h is the top card left. Example: a
	 * king with the ace in a past trick gives 14-13-1 = 0. Cards of the trick in progress are not
	 * counted.
	 */
	private int rankValue(Card h)
	{
		if (h.value==14)
		{
			return 0;
		}
		List<Card> cardOverH = new ArrayList<Card>();
		for(Card cart:hand)
		{
			if (cart.suit==h.suit && cart.value>h.value)
			{
				cardOverH.add(cart);
			}
		}
		for(Trick trick:tricks)
		{
			for(Card cart:trick.cards)
			{
				if (cart.suit==h.suit && cart.value>h.value)
				{
					cardOverH.add(cart);
				}
			}
		}
		return 14-h.value-cardOverH.size();
	}

	@Override
	public int chooseTrumpSuit(List<Card> hand)
	{
		return pickSuit(hand);
	}
	
	/**
	 * The first suit, checked from 1 to 4, with three or more cards wins at once. Otherwise the
	 * two-card suit with the largest value sum wins, and suit 1 is the default. Example: counts
	 * 2,1,2,0 with sums 20 and 25 for suits 1 and 3 give 3.
	 */
	private static int pickSuit(List<Card> newHand)
	{
		int p[][] = new int[2][4];
		for(Card hc:newHand)
		{
			p[0][hc.suit-1]++;
			p[1][hc.suit-1]+=hc.value;
		}
		int result = 1;
		int maxSum = 0;
		for (int i=0;i<4;i++)
		{
			if (p[0][i]>2)
			{
				result = i+1;
				break;
			}
			if (p[0][i]==2)
			{
				if (maxSum<p[1][i])
				{
					maxSum=p[1][i];
					result = i+1;
				}
			}
		}
		return result;
	}
	/**
	 * @return the cards of the lead suit, or all cards when leading or unable to follow
	 */
	private List<Card> followLeadSuit(List<Card> cards)
	{
		List<Card> result = new ArrayList<Card>();
		
		if (!trickCards.isEmpty())
		{
			for(Card c:cards)
			{
				if (c.suit==trickCards.get(0).suit)
				{
					result.add(c);
				}
			}
			if (result.isEmpty())
			{
				// Void in the lead suit, so any card is legal and the hand list itself is
				// returned.
				result = cards;
			}
		}
		else
		{
			result = cards; 
		}
		
		return result;
	}

	@Override
	public Card playCard()
	{
		HashMap<Card,Integer> map = new HashMap<Card,Integer>();
		scoreNotes.clear();

		List<Card> choices = followLeadSuit(hand);
		// This starts below any total the heuristics can reach, so a card is always chosen. The
		// strict < keeps the earliest card on ties.
		int max = -1000000;
		Card maxCard = null;
		for(Card c:choices)
		{
			int score = scoreCard(c);
			map.put(c, score);
			if (max<score)
			{
				max = score;
				maxCard = c;
			}
		}
		// Only the hand is updated here; the card reaches trickCards when setCardAt is called for
		// it.
		hand.remove(maxCard);
		Log.d("MyPlayer", maxCard+" zadm chon :\n"+scoreNotes.get(maxCard));
		return maxCard;
	}

	private int scoreCard(Card h) 
	{
		int result=0;
		// With no heuristic firing, lower cards score higher and trump costs 14 more. Example: a
		// non-trump 5 scores -5 and a trump 3 scores -17.
		result -=(h.value);
		if (h.suit==trumpSuit)
		{
			result -= 7*2;
		}
		
		scoreNotes.put(h, "-card.value("+(-h.value)+")\n");

		result += scoreShrobaNonTrump(h); 
		result += scoreShrobaTrump(h);
		result += scoreTrumpCutPartner(h);
		result += scoreYaramMitune(h);
		result += scoreShroBaKhali(h);
		result += scoreHarifMibore(h);
		result += scoreKhodamMiboram(h);
		result += scoreRadDadan(h);
		result += scoreSarKardan(h);
		result += scoreDasteAval(h);
		result += scoreHatman(h);
		result += scoreAgeHarif(h);
		result += scoreHarifRadDade(h);
			
		return result;
	}
	private boolean holdsSuit(int i)
	{
		for(Card h:hand)
		{
			if (h.suit==i)
			{
				return true;
			}
		}
		return false;
	}
	private int countSuit(int i)
	{
		int count = 0;
		for(Card h:hand)
		{
			if (h.suit==i)
			{
				count++;
			}
		}
		return count;
	}

	/**
	 * A top non-trump lead scores 500 plus 5 per value, so an ace scores 570.
	 */
	private int scoreShrobaNonTrump(Card h)
	{
		if (h.suit==trumpSuit)
		{
			return 0;
		}
		if (trickCards.size()>0)
		{
			return 0;
		}
		if (rankValue(h)==0)
		{
			scoreNotes.put(h, scoreNotes.get(h)+"getShrobaKhalSarGheireHokmScore("+(500+5*h.value)+")\n");
			return 500+5*h.value;
		}
		return 0;
	}
	
	private int countTopOf(int i) 
	{
		int count = 0;
		for(Card h:hand)
		{
			if (h.suit!=i) continue;
			if (rankValue(h)==0)
			{
				count++;
			}
		}
		return count;						
	}

	/**
	 * Top trump leads score the same way on a base of 200, so they rank below top non-trump leads.
	 */
	private int scoreShrobaTrump(Card h)
	{
		if (h.suit!=trumpSuit)
		{
			return 0;
		}
		if (trickCards.size()>0)
		{
			return 0;
		}
		
		if (rankValue(h)==0)
		{
			scoreNotes.put(h, scoreNotes.get(h)+"getShrobaKhalSarHokmScore("+(200+5*h.value)+")\n");
			return 200+5*h.value;
		}
		return 0;
	}
	
	/**
	 * offSuitPlayed records only non-trump suits, so a trump card never matches here.
	 */
	private int scoreTrumpCutPartner(Card h)
	{
		if (trickCards.size()>0)
		{
			return 0;
		}
		
		boolean partnerWins = canHaveSuit[(seat+2)%4][trumpSuit-1] && 
				offSuitPlayed[(seat+2)%4]==h.suit;
		
		if (partnerWins)
		{
			scoreNotes.put(h, scoreNotes.get(h)+"getShrobaKhaliKeYaramRadDade("+(1000-5*h.value)+")\n");
			// partner may still hold trump and discarded this suit earlier
			return 1000-5*h.value;
		}

		return 0;
	}
	
	/**
	 * For a trump card both tests read the same cell and cannot both hold, so only non-trump leads
	 * score. The -5·value term favours lower cards.
	 */
	private int scoreYaramMitune(Card h)
	{
		if (trickCards.size()>0)
		{
			return 0;
		}
		
		boolean partnerMustCut = 
				canHaveSuit[(seat+2)%4][trumpSuit-1] && 
				!canHaveSuit[(seat+2)%4][h.suit-1];
		
		if (partnerMustCut)
		{
			scoreNotes.put(h, scoreNotes.get(h)+"getShrobaKhaliKeYaramMituneBebore("+(3000-5*h.value)+")\n");
			// partner is out of this suit but may still cut with trump
			return 3000-5*h.value;
		}

		return 0;
	}
	
	/**
	 * This penalises a non-trump card when an opponent still to play may overtrump. On the lead
	 * both opponents follow, so both are checked. As second or third player only seat+1 is left,
	 * and it is checked against the lead suit. The last player has nobody after them.
	 */
	private int scoreHarifMibore(Card h)
	{
		if (h.suit==trumpSuit)
		{
			return 0;
		}
		
		boolean harifMibore = false;
		if (trickCards.size()==0)
		{
			boolean victim = (!canHaveSuit[(seat+1)%4][h.suit-1] &&
					canHaveSuit[(seat+1)%4][trumpSuit-1]);

			boolean victim2 = (!canHaveSuit[(seat+3)%4][h.suit-1] &&
					canHaveSuit[(seat+3)%4][trumpSuit-1]);

			harifMibore = (victim || victim2);
		}
		else if (trickCards.size()==1)
		{
			boolean victim = (!canHaveSuit[(seat+1)%4][trickCards.get(0).suit-1] &&
					canHaveSuit[(seat+1)%4][trumpSuit-1]);
			harifMibore = victim;
		}
		else if (trickCards.size()==2)
		{
			boolean victim = (!canHaveSuit[(seat+1)%4][trickCards.get(0).suit-1] &&
					canHaveSuit[(seat+1)%4][trumpSuit-1]);
			harifMibore = victim;
		}
		else if (trickCards.size()==3)
		{
			harifMibore=false;
		}

		if (harifMibore)
		{
			scoreNotes.put(h, scoreNotes.get(h)+"getHarifMiboreScore("+(-400-5*h.value)+")\n");
			// prevent playing this if possible!
			return -400-5*h.value;
		}
		return 0;
	}
	
	/**
	 * This scores trumping a non-trump lead from a base of 500. If the next opponent may
	 * overtrump, +5·value favours a higher trump; otherwise -5·value favours the lowest. Example
	 * for a jack: 555 or 445.
	 */
	private int scoreKhodamMiboram(Card h)
	{
		if (trickCards.size() == 0)
		{
			// not when leading
			return 0;
		}
		if (h.suit!=trumpSuit)
		{
			// we just want to cut by trump
			// so it has to be a trump card obviously
			return 0;
		}
		if (trickCards.get(0).suit==trumpSuit)
		{
			// trump was led
			return 0;
		}
		
		if (trickCards.size()==1)
		{
			boolean victim = (!canHaveSuit[(seat+1)%4][trickCards.get(0).suit-1] &&
					canHaveSuit[(seat+1)%4][trumpSuit-1]);
		
			if (victim)
			{
				scoreNotes.put(h, scoreNotes.get(h)+"getKhodamMiboramScore("+(500+5*h.value)+")\n");
				return 500+5*h.value;
			}
			scoreNotes.put(h, scoreNotes.get(h)+"getKhodamMiboramScore("+(500-5*h.value)+")\n");
			return 500-5*h.value;
		}
		
		// With two cards down, our partner led, so partner winning means the second player did not
		// beat that lead. Trumping over partner still scores if the lead is below a jack or is a
		// face card that is not the top one left.
		if (trickCards.size()==2)
		{
			if (currentWinner()==(seat+2)%4)
			{
				boolean victim = (!canHaveSuit[(seat+1)%4][trickCards.get(0).suit-1] &&
						canHaveSuit[(seat+1)%4][trumpSuit-1]);
				if (trickCards.get(0).value<11)
				{
					if (victim)
					{
						scoreNotes.put(h, scoreNotes.get(h)+"getKhodamMiboramScore("+(500+5*h.value)+")\n");
						return 500+5*h.value;
					}
					scoreNotes.put(h, scoreNotes.get(h)+"getKhodamMiboramScore("+(500-5*h.value)+")\n");
					return 500-5*h.value;
				}
				else
				{
					// lead card is Ace,King,Queen,Jack
					if (rankValue(trickCards.get(0))>0)
					{
						if (victim)
						{
							scoreNotes.put(h, scoreNotes.get(h)+"getKhodamMiboramScore("+(500+5*h.value)+")\n");
							return 500+5*h.value;
						}
						scoreNotes.put(h, scoreNotes.get(h)+"getKhodamMiboramScore("+(500-5*h.value)+")\n");
						return 500-5*h.value;
					}
				}
			}
			else
			{
				if (wouldWin(h))
				{
					boolean victim = (!canHaveSuit[(seat+1)%4][trickCards.get(0).suit-1] &&
							canHaveSuit[(seat+1)%4][trumpSuit-1]);
					if (victim)
					{
						scoreNotes.put(h, scoreNotes.get(h)+"getKhodamMiboramScore("+(500+5*h.value)+")\n");
						return 500+5*h.value;
					}
					scoreNotes.put(h, scoreNotes.get(h)+"getKhodamMiboramScore("+(500-5*h.value)+")\n");
					return 500-5*h.value;
				}
			}
		}
		// As last player nobody can overtrump, so only the form that picks the cheapest winning
		// trump is used.
		if (trickCards.size()==3)
		{
			if (currentWinner()!=(seat+2)%4)
			{
				if (wouldWin(h))
				{
					scoreNotes.put(h, scoreNotes.get(h)+"getKhodamMiboramScore("+(500-5*h.value)+")\n");
					return 500-5*h.value;
				}
			}
		}
		return 0;
	}
	
	/**
	 * This scores discarding a low non-trump card (value 10 or less) when void in the lead suit.
	 * It applies if we hold the top card of h's suit elsewhere, or, on a non-trump lead, if h is
	 * our last card of its suit and we hold trump.
	 */
	private int scoreRadDadan(Card h)
	{
		if (trickCards.size()==0)
		{
			return 0;
		}
		
		if (h.suit==trickCards.get(0).suit)
		{
			return 0;
		}
		if (h.suit==trumpSuit)
		{
			return 0;
		}
		if (h.value>10)
		{
			return 0;
		}
		
		boolean bait = false;
		if (trickCards.get(0).suit==trumpSuit)
		{
			bait = holdsOtherTopCard(h);
		}
		else
		{
			bait = ((countSuit(h.suit)==1 && holdsSuit(trumpSuit))|| 
					holdsOtherTopCard(h));
		}

		if (bait)
		{
			scoreNotes.put(h, scoreNotes.get(h)+"getScoreRadDadan("+(300-5*h.value)+")\n");
			return 300-5*h.value;
		}
		return 0;
	}
	
	/**
	 * This scores winning the trick while following suit. As second player it needs a rankValue of
	 * at most 1. Example: a queen with the ace gone and the king unseen gives 14-12-1 = 1.
	 */
	private int scoreSarKardan(Card h)
	{
		if (trickCards.size()==0)
		{
			return 0;
		}
		
		if (h.suit!=trickCards.get(0).suit)
		{
			return 0;
		}
		
		if (!wouldWin(h))
		{
			return 0;
		}
		
		if (trickCards.size()==1)
		{
			if (rankValue(h)<=1!=true)
			{
				return 0;
			}
			
			scoreNotes.put(h, scoreNotes.get(h)+"getSarKardanScore("+(1000+5*h.value)+")\n");
			return 1000+5*h.value;
		}
		// Over partner's winning lead, overtaking scores only if the lead is below a jack, or if h
		// is the top card and the face-card lead is not. If an opponent is winning, any winning
		// card scores with +5·value.
		if (trickCards.size()==2)
		{
			if (currentWinner()==(seat+2)%4)
			{
				// partner winning
				
				if (trickCards.get(0).value==h.value-1)
				{
					// don't double hit 
					return 0;
				}
				
				if (trickCards.get(0).value<11)
				{
					scoreNotes.put(h, scoreNotes.get(h)+"getSarKardanScore("+(1000+5*h.value)+")\n");
					return 1000+5*h.value;
				}
				if (rankValue(h)==0)
				{
					if (rankValue(trickCards.get(0))>0)
					{
						scoreNotes.put(h, scoreNotes.get(h)+"getSarKardanScore("+(1000+5*h.value)+")\n");
						return 1000+5*h.value;
					}
					return 0;
				}
				else
				{
					return 0;
				}
			}
			else
			{
				scoreNotes.put(h, scoreNotes.get(h)+"getSarKardanScore("+(1000+5*h.value)+")\n");
				return 1000+5*h.value;				
			}
		}
		// As last player nothing is added if partner already wins; otherwise the cheapest winning
		// card is favoured.
		if (trickCards.size()==3)
		{
			if (currentWinner()==(seat+2)%4)
			{
				// partner winning
				return 0;
			}
			scoreNotes.put(h, scoreNotes.get(h)+"getSarKardanScore("+(1000-5*h.value)+")\n");
			return 1000-5*h.value;
		}
		
		return 0;
	}
	
	/**
	 * This scores leading a non-trump card from a suit where we hold two or fewer cards, h
	 * included, while holding trump, which empties that suit sooner.
	 */
	private int scoreShroBaKhali(Card h)
	{
		if (trickCards.size()==0)
		{
			if (h.suit!=trumpSuit)
			{
				if (countSuit(trumpSuit)==0)
				{
					// we don't have any trump
					return 0;
				}
				
				if (countSuit(h.suit)<=2)
				{
					scoreNotes.put(h, scoreNotes.get(h)+"getShroBaKhaliKeAzashKamDaram("+(200-5*h.value)+")\n");
					return 200-5*h.value;
				}
			}
		}
		return 0;
		
	}
	
	private int scoreDasteAval(Card h)
	{
		if (h.suit!=trumpSuit)
		{
			return 0;
		}
		if (!trickCards.isEmpty())
		{
			// not first
			return 0;
		}
		// tricks.size() below 3 means one of the first three tricks is being led.
		if (tricks.size()>=3)
		{
			// past the first three tricks
			return 0;
		}
		scoreNotes.put(h, scoreNotes.get(h)+"getDasteAvalHokmBaziNakonScore("+(-10000-5*h.value)+")");
		return -10000-5*h.value;
	}
	
	private int scoreHatman(Card h)
	{
		if (trickCards.size()>0)
		{
			return 0;
		}
		if (h.suit!=trumpSuit)
		{
			return 0;
		}
		// countTopOf counts the unbroken run from the top, since each card in it counts the higher
		// ones held. Example: with ace, king and queen of trump all give 0, so 3 = 7-4 after four
		// tricks won, and the 100000 bonus outweighs every other score.
		if (countTopOf(trumpSuit)==7-teamTricks[0])
		{
			scoreNotes.put(h, scoreNotes.get(h)+"getHatmanHokmBzanChonMibarimScore("+(100000+5*h.value)+")");
			return 100000+5*h.value;
		}
		return 0;
	}
	
	private int scoreAgeHarif(Card h)
	{
		if (trickCards.size()>0)
		{
			return 0;
		}
		
		// Both flags are cleared only by setCardAt, after a discard on a trump lead or once all
		// trump is seen.
		boolean oppsOutOfTrump =
				!canHaveSuit[(seat+1)%4][trumpSuit-1] &&
				!canHaveSuit[(seat+3)%4][trumpSuit-1];
		
		if (oppsOutOfTrump)
		{
			if (h.suit==trumpSuit)
			{
				scoreNotes.put(h, scoreNotes.get(h)+"getAgeHarifHichiHokmNadashtHatmanSarBzanScore("+(10000-5*h.value)+")\n");
				return 10000-5*h.value;
			}
			else
			{
				if (rankValue(h)==0)
				{
					scoreNotes.put(h, scoreNotes.get(h)+"getAgeHarifHichiHokmNadashtHatmanSarBzanScore("+(10000+5*h.value)+")\n");
					return 10000+5*h.value;
				}
			}
		}
		
		return 0;
	}
	
	/**
	 * At most one penalty applies, and seat+1 is checked before seat+3.
	 */
	private int scoreHarifRadDade(Card h)
	{
		if (h.suit==trumpSuit)
		{
			return 0;
		}
		if (trickCards.size()>0)
		{
			return 0;
		}
		if (
				(offSuitPlayed[(seat+1)%4]==h.suit) && 
				canHaveSuit[(seat+1)%4][trumpSuit-1]
				)
		{
			scoreNotes.put(h, scoreNotes.get(h)+"getHarifRadDadeBaziNakoniBehtareScore("+(-50-5*h.value)+")\n");
			return -50-5*h.value;
		}
		
		if (
				(offSuitPlayed[(seat+3)%4]==h.suit) && 
				canHaveSuit[(seat+3)%4][trumpSuit-1]
				)
		{
			scoreNotes.put(h, scoreNotes.get(h)+"getHarifRadDadeBaziNakoniBehtareScore("+(-50-5*h.value)+")\n");
			return -50-5*h.value;
		}
		
		return 0;
	}
	
	@Override
	public void setHakem(int hakem)
	{
	}

	@Override
	public void setTrumpSuit(int trumpSuit)
	{
		this.trumpSuit = trumpSuit;
	}

	@Override
	public void setHand(List<Card> list)
	{
		hand.addAll(list);
		for(Card c:list)
		{
			// suitRemaining counts the cards of each suit not yet seen. It starts at 13 and is
			// lowered for our own cards here and for the other seats' played cards in setCardAt.
			suitRemaining[c.suit-1]--;
		}
	}

	@Override
	public void startHand(int seat)
	{
		// startHand resets suitRemaining to 13 and clears the hand, so it must run before setHand,
		// which counts our own cards down from there.
		this.seat = seat;
		
		tricks.clear();
		trickCards.clear();
		hand.clear();
		for(int i=0;i<4;i++)
		{
			for(int j=0;j<4;j++)
			{
				canHaveSuit[i][j]=true;
			}
		}
		for(int i=0;i<4;i++)
		{
			suitRemaining[i]=13;
			offSuitPlayed[i]=0;
		}
		teamTricks[0]=0;
		teamTricks[1]=0;
	}

	@Override
	public void setCardAt(int player, Card card)
	{
		// Only other seats' cards lower suitRemaining, because setHand already counted ours.
		trickCards.add(card);
		if (player!=seat)
			suitRemaining[card.suit-1]--;

		// Playing a suit proves the seat held it, so a flag that an earlier guess cleared is set
		// again.
		canHaveSuit[player][card.suit-1]=true;
		if (trickCards.size()>0)
		{
			if (card.suit==trickCards.get(0).suit)
			{
				if (card.value<trickCards.get(0).value && trickCards.get(0).value>10 && card.value>10)
				{
					// a lower face card under a higher face card lead:
					// assume no more cards of the lead suit
					canHaveSuit[player][trickCards.get(0).suit-1]=false;
				}
			}
			else
			{
				// Not following suit means the seat is void in the lead suit. A non-trump discard
				// becomes that seat's offSuitPlayed.
				canHaveSuit[player][trickCards.get(0).suit-1]=false;
				if (card.suit!=trumpSuit)
				{
					offSuitPlayed[player]=card.suit;
				}
			}
		}
		
		// With no unseen cards of the suit left, all four seats are marked as unable to hold it.
		if (suitRemaining[card.suit-1]<=0)
		{
			for(int i=0;i<4;i++)
			{
				canHaveSuit[i][card.suit-1]=false;
			}
		}

		// The fourth card's player is last, so the lead seat is player+1. ccs holds the cards by
		// seat: for player 2, trickCards 0 to 3 go to seats 3, 0, 1, 2.
		if (trickCards.size()==4)
		{
			Card[] ccs = new Card[4];
			int firstSeat = (player+1);
			for(int i=player+1;i<player+5;i++)
			{
				ccs[i%4]=trickCards.get(i-player-1);
			}

			Trick t = new Trick(ccs,firstSeat%4,winnerIndex(trickCards,firstSeat%4));
			tricks.add(t);
			trickCards.clear();
			// Seats of the same parity are partners.
			if (t.winnerSeat%2 == seat%2)
			{
				teamTricks[0]++;
			}
			else
			{
				teamTricks[1]++;
			}
		}
	}

	@Override
	public void restoreHand(List<Trick> tricks,List<Card> tableCards, List<Card> myHand, int turn, int trumpSuit, int hakem, int seat)
	{
		// Order matters: startHand wipes hand, trick history and all inference tables, so it must
		// run before the hand is loaded and tricks are replayed.
		startHand(seat);
		setHakem(hakem);
		setTrumpSuit(trumpSuit);
		
		// Our card from each past trick is added so that setHand counts every card we were dealt.
		List<Card> newHand = new ArrayList<Card>(myHand);
		for(Card c:myHand)
		{
			Log.d("My", " >>>"+c);
		}
		for(Trick t:tricks)
		{
			newHand.add(t.cards[seat]);
			Log.d("My", " %%%%%%%%%%%% "+t.cards[seat]);
		}
		Log.d("MyPlayer", "list size : "+newHand.size());
		setHand(newHand);
		for(Trick t:tricks)
		{
			// Each trick is replayed from its lead seat in play order, so setCardAt rebuilds the
			// tables and closes tricks as it does in live play.
			for(int i=t.leadSeat;i<t.leadSeat+4;i++)
			{
				int p = i%4;
				if (p==this.seat)
				{
					hand.remove(t.cards[p]);// own card was already played
				}
				setCardAt(p,t.cards[p]);
			}
		}
	}
}
